package example;

import com.jalrolix.bankplus.core.beans.IsoObject;
import com.jalrolix.bankplus.core.beans.IsoRequest;
import com.jalrolix.bankplus.tcp.connector.Connector;
import com.jalrolix.manager.Main;
import com.jalrolix.mobile.gateway.connection.IsoMesage;
import com.jalrolix.mobile.gateway.msg.HashResponse;
import com.jalrolix.mobile.gateway.msg.ProcessCode;

/**
 * What a caller of the library does: asks the pay-app core for an agent's balance over the PAYAPP
 * channel and dumps the answer. Run from target/ with the partner stand-in up (see README).
 */
public class BalanceInquiry {

    public static void main(String[] args) throws Exception {
        Main.main(args);
        IsoRequest request = new IsoRequest();
        request.setIso(IsoMesage.getInstance().getAgentGetBalance(ProcessCode.GET_BALANCE, "840", "85512345678", "1234"));
        String reqId = request.getIso().getReqId();
        Connector.getInstance().onRequest(request);

        IsoObject answer = null;
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(100);
            answer = HashResponse.getInstance().get(reqId);
        }
        if (answer == null) {
            System.out.println("No answer from the partner to request " + reqId);
            System.exit(1);
        }
        Main.print(answer);
        System.exit(0);
    }
}
