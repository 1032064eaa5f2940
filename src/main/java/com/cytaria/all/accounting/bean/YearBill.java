/*
 * Holds a year's expense, income and balance totals plus one YearBillList row per month, each row
 * with its own income, expense, balance and lastMonthBalance. Every amount is a decimal string
 * kept as received, so nothing here adds the months up or checks that a balance equals income
 * minus expense. The getters and setters are plain pairs a serializer uses, and all fields start
 * null until filled.
 */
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
    /**
     * Null until filled; the rows are neither sorted nor checked against the months of the year
     * here.
     */
    private List<YearBillList> yearBillList;

    public String getTotalExpenditureAmount() { return totalExpenditureAmount; }
    public void setTotalExpenditureAmount(String totalExpenditureAmount) { this.totalExpenditureAmount = totalExpenditureAmount; }
    public String getTotalIncomeAmount() { return totalIncomeAmount; }
    public void setTotalIncomeAmount(String totalIncomeAmount) { this.totalIncomeAmount = totalIncomeAmount; }
    public String getTotalBalance() { return totalBalance; }
    public void setTotalBalance(String totalBalance) { this.totalBalance = totalBalance; }
    public List<YearBillList> getYearBillList() { return yearBillList; }
    public void setYearBillList(List<YearBillList> yearBillList) { this.yearBillList = yearBillList; }

    /** One month row: month "N月" and its amounts as decimal strings. */
    public static class YearBillList implements Serializable {
        private String month;
        private String incomeAmount;
        private String expenditureAmount;
        private String balance;
        /**
         * Carried per row as received; nothing here derives it from the row before.
         */
        private String lastMonthBalance;

        public String getMonth() { return month; }
        public void setMonth(String month) { this.month = month; }
        public String getIncomeAmount() { return incomeAmount; }
        public void setIncomeAmount(String incomeAmount) { this.incomeAmount = incomeAmount; }
        public String getExpenditureAmount() { return expenditureAmount; }
        public void setExpenditureAmount(String expenditureAmount) { this.expenditureAmount = expenditureAmount; }
        public String getBalance() { return balance; }
        public void setBalance(String balance) { this.balance = balance; }
        public String getLastMonthBalance() { return lastMonthBalance; }
        public void setLastMonthBalance(String lastMonthBalance) { this.lastMonthBalance = lastMonthBalance; }
    }
}
