package com.cytaria.all.accounting.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A year's totals and its months (response of yearBillList). Amounts are decimal strings.
 */
public class YearBill implements Serializable {
    private String totalExpenditureAmount;
    private String totalIncomeAmount;
    private String totalBalance;
    private List<YearBillList> yearBillList;

    public String getTotalExpenditureAmount() { return totalExpenditureAmount; }
    public void setTotalExpenditureAmount(String v) { this.totalExpenditureAmount = v; }
    public String getTotalIncomeAmount() { return totalIncomeAmount; }
    public void setTotalIncomeAmount(String v) { this.totalIncomeAmount = v; }
    public String getTotalBalance() { return totalBalance; }
    public void setTotalBalance(String v) { this.totalBalance = v; }
    public List<YearBillList> getYearBillList() { return yearBillList; }
    public void setYearBillList(List<YearBillList> v) { this.yearBillList = v; }

    /** One month row: month "N月" and its amounts as decimal strings. */
    public static class YearBillList implements Serializable {
        private String month;
        private String incomeAmount;
        private String expenditureAmount;
        private String balance;
        private String lastMonthBalance;

        public String getMonth() { return month; }
        public void setMonth(String month) { this.month = month; }
        public String getIncomeAmount() { return incomeAmount; }
        public void setIncomeAmount(String v) { this.incomeAmount = v; }
        public String getExpenditureAmount() { return expenditureAmount; }
        public void setExpenditureAmount(String v) { this.expenditureAmount = v; }
        public String getBalance() { return balance; }
        public void setBalance(String balance) { this.balance = balance; }
        public String getLastMonthBalance() { return lastMonthBalance; }
        public void setLastMonthBalance(String v) { this.lastMonthBalance = v; }
    }
}
