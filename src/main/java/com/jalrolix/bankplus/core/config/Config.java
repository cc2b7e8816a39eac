package com.jalrolix.bankplus.core.config;

public class Config {

    public static class Constant {
        /**
         * Session attribute holding the session number; IoHandlerAdapter reads it back by this name.
         */
        public static final String MINA_IOSESSION_ID = "sessionId";
    }
}
