/*
 * Mutable holder of account figures: balance, history income and shell as doubles, and flower and
 * present counts as ints, all zero until set.
 */
package com.ellelor.findme.model;

public class BillInfo {

    /**
     * As doubles, these amounts can carry binary rounding error, so comparing them with == or
     * summing many of them may not give exact decimal results.
     */
    private double balance;
    private int flowerNum;
    private double historyIncome;
    private int presentNum;
    private double shell;

    public double getBalance() {
        return balance;
    }

    public int getFlowerNum() {
        return flowerNum;
    }

    public double getHistoryIncome() {
        return historyIncome;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public double getShell() {
        return shell;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setFlowerNum(int flowerNum) {
        this.flowerNum = flowerNum;
    }

    public void setHistoryIncome(double historyIncome) {
        this.historyIncome = historyIncome;
    }

    public void setPresentNum(int presentNum) {
        this.presentNum = presentNum;
    }

    public void setShell(double shell) {
        this.shell = shell;
    }
}
