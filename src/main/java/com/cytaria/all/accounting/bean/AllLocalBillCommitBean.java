/*
 * Wraps one list, userAccountBooks, of UserAccount entries; each entry is one bill with its
 * amount, date, name, type and remarks, reached through plain getter and setter pairs that a
 * serializer reads and fills. Nothing is checked or defaulted here: the list and every field but
 * billType start null, and billType starts at 0. The amount stays a BigDecimal, so its exact scale
 * is kept.
 */
package com.cytaria.all.accounting.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Request body of batchCreate: every bill kept on the device, uploaded after a login.
 */
public class AllLocalBillCommitBean implements Serializable {
    private List<UserAccount> userAccountBooks;

    public List<UserAccount> getUserAccountBooks() {
        return userAccountBooks;
    }

    public void setUserAccountBooks(List<UserAccount> userAccountBooks) {
        this.userAccountBooks = userAccountBooks;
    }

    public static class UserAccount implements Serializable {
        private BigDecimal billAmount;
        private String billDate;
        private String billName;
        private int billType;
        private String remarks;

        public BigDecimal getBillAmount() { return billAmount; }
        public void setBillAmount(BigDecimal billAmount) { this.billAmount = billAmount; }
        public String getBillDate() { return billDate; }
        public void setBillDate(String billDate) { this.billDate = billDate; }
        public String getBillName() { return billName; }
        public void setBillName(String billName) { this.billName = billName; }
        public int getBillType() { return billType; }
        public void setBillType(int billType) { this.billType = billType; }
        public String getRemarks() { return remarks; }
        public void setRemarks(String remarks) { this.remarks = remarks; }
    }
}
