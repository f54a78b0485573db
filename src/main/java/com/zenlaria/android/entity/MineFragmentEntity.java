/*
 * Holds the data for a user's profile page: nickname, account, phone, an official accounts string
 * and four integer amounts. All fields are plain storage with getters and setters, and the
 * underscore names mirror the keys in the sample above.
 */
package com.zenlaria.android.entity;

public class MineFragmentEntity {

    /**
     * total : 150
     * transfer_ownership_pledge : 0
     * wallet_pledge : 100
     * wallet_pledge_freeze : 50
     */

    private String nickname;
    /**
     * In the sample, total 150 equals 0 + 100 + 50 from the three pledge fields below. Nothing in
     * this class computes or checks that sum, so each value must be set on its own.
     */
    private int total;
    private String officialAccounts;
    private String account;
    private String phone;
    private int transfer_ownership_pledge;
    private int wallet_pledge;
    /**
     * An int, so amounts are whole numbers with no fractional part.
     */
    private int wallet_pledge_freeze;

    public String getNickname() {
        return nickname;
    }

    public int getTotal() {
        return total;
    }

    public String getOfficialAccounts() {
        return officialAccounts;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public int getTransfer_ownership_pledge() {
        return transfer_ownership_pledge;
    }

    public int getWallet_pledge() {
        return wallet_pledge;
    }

    public int getWallet_pledge_freeze() {
        return wallet_pledge_freeze;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOfficialAccounts(String officialAccounts) {
        this.officialAccounts = officialAccounts;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTransfer_ownership_pledge(int transfer_ownership_pledge) {
        this.transfer_ownership_pledge = transfer_ownership_pledge;
    }

    public void setWallet_pledge(int wallet_pledge) {
        this.wallet_pledge = wallet_pledge;
    }

    public void setWallet_pledge_freeze(int wallet_pledge_freeze) {
        this.wallet_pledge_freeze = wallet_pledge_freeze;
    }
}
