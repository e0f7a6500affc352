/*
 * Immutable, serializable holder for one account entry: its number, a name for that number and a
 * short-cut name, all set once by the constructor and read through getters.
 */
package com.talvirix.mealtemple.api.model;

import java.io.Serializable;

public class AccountNumber implements Serializable {


    private final String shortCutName;
    private final String accountNumberName;
    private final String accountNumber;

    /**
     * The parameters run number, name, short-cut, the reverse of the field order; all three are
     * Strings, so swapped arguments still compile.
     */
    public AccountNumber(String accountNumber, String accountNumberName, String shortCutName) {
        this.accountNumber = accountNumber;
        this.accountNumberName = accountNumberName;
        this.shortCutName = shortCutName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountNumberName() {
        return accountNumberName;
    }

    public String getShortCutName() {
        return shortCutName;
    }
}
