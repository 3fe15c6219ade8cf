/*
 * Holds one exchange option as a coin amount, a shell amount and a string id, all set together by
 * the constructor and changeable afterwards through setters.
 */
package com.ellelor.findme.model;

public class ExchangeInfo {

    private int coin;
    private int shell;
    private String id;

    public ExchangeInfo(int coin, int shell, String id) {
        this.coin = coin;
        this.shell = shell;
        this.id = id;
    }

    public int getCoin() {
        return coin;
    }

    public String getId() {
        return id;
    }

    public int getShell() {
        return shell;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShell(int shell) {
        this.shell = shell;
    }
}
