/*
 * Checks ErrorContent against ../etc/error.xml. getDefaultErrMsg puts a code's message into a
 * per-language template, or the code itself into a separate template when the code is unknown.
 * getErrContent gives the bare message, and an unknown language falls back to English.
 */
package com.jalrolix.mobile.gateway.error;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorContentTest {

    private final ErrorContent errors = ErrorContent.getInstance("../etc/error.xml");

    @Test
    public void knownCodeFillsTheTemplateWithItsMessage() {
        assertEquals("Your transaction failed: the payment system cannot be reached.", errors.getDefaultErrMsg("EN", "813"));
    }

    @Test
    public void unknownCodeFillsTheUnknownTemplateWithTheCode() {
        assertEquals("Your transaction failed with error 99. Please try again later.", errors.getDefaultErrMsg("EN", "99"));
    }

    @Test
    public void unknownLanguageFallsBackToEnglish() {
        assertEquals("Your transaction failed: successful.", errors.getDefaultErrMsg("FR", "00"));
        assertEquals("successful", errors.getErrContent("FR", "00"));
    }

    @Test
    public void errContentIsTheBareMessage() {
        // The Khmer literal matches only if this source is compiled as UTF-8.
        assertEquals("ជោគជ័យ", errors.getErrContent("KH", "00"));
    }
}
