/*
 * Gson fills the private fields by reflection, so each field name is the JSON key itself, and keys
 * absent from the JSON leave their fields null. Only getters exist, so values come only from
 * parsing or deserializing. RewardAtomAd.sendImpression reads the ids and prices, and the display
 * fields travel with the entry to RewardAtomActivity.
 */
package com.prilatec.adapter.fullscreen.reward.adop;

import java.io.Serializable;

/**
 * Video ad response parsed by Gson from the adcode JSON and passed to RewardAtomActivity as a
 * Serializable intent extra. Field names must match the JSON keys.
 */
public class RewardAtomEntry implements Serializable {

    // user, group, campaign, creative ids
    private String ui;
    private String gi;
    private String ci;
    private String cmi;
    // target id
    private String tr;
    // placement and placement group ids
    private String ii;
    private String igi;
    /**
     * Keys with underscores keep their JSON spelling as field names; getAreaIdx and the tar_price
     * getters rename them in camel case.
     */
    private String area_idx;
    // placement price
    private String tp;
    /**
     * The three tar_price values are sent as pa, pf and pp in the impression URL.
     */
    private String tar_price_agency;
    private String tar_price_fee;
    private String tar_price_adop;
    // region
    private String rg;
    // click target URL
    private String ack;
    // link button text
    private String abt;
    // ad name (title)
    private String anm;
    // orientation: "L" landscape, otherwise portrait
    private String adr;
    // ad description
    private String adc;
    // seconds before the close button is enabled
    private String ask;
    // image and video URLs
    private String aimg;
    /**
     * prepare() rejects an entry without avod; aimg may be missing.
     */
    private String avod;

    /**
     * No-argument constructor for Gson and plain creation; every field starts null.
     */
    public RewardAtomEntry() {
        super();
    }

    /**
     * Leaves out the price fields, the click URL and the text fields.
     */
    @Override
    public String toString() {
        return "RewardAtomEntry{" +
                "ui='" + ui + '\'' +
                ", gi='" + gi + '\'' +
                ", ci='" + ci + '\'' +
                ", cmi='" + cmi + '\'' +
                ", tr='" + tr + '\'' +
                ", ii='" + ii + '\'' +
                ", igi='" + igi + '\'' +
                ", area_idx='" + area_idx + '\'' +
                ", tp='" + tp + '\'' +
                ", rg='" + rg + '\'' +
                ", adr='" + adr + '\'' +
                ", ask='" + ask + '\'' +
                ", aimg='" + aimg + '\'' +
                ", avod='" + avod + '\'' +
                '}';
    }

    public String getUi() {
        return ui;
    }

    public String getGi() {
        return gi;
    }

    public String getCi() {
        return ci;
    }

    public String getCmi() {
        return cmi;
    }

    public String getTr() {
        return tr;
    }

    public String getIi() {
        return ii;
    }

    public String getIgi() {
        return igi;
    }

    public String getAreaIdx() {
        return area_idx;
    }

    public String getTp() {
        return tp;
    }

    public String getTarPriceAgency() {
        return tar_price_agency;
    }

    public String getTarPriceFee() {
        return tar_price_fee;
    }

    public String getTarPriceAdop() {
        return tar_price_adop;
    }

    public String getRg() {
        return rg;
    }

    public String getAck() {
        return ack;
    }

    public String getAbt() {
        return abt;
    }

    public String getAnm() {
        return anm;
    }

    public String getAdr() {
        return adr;
    }

    public String getAdc() {
        return adc;
    }

    public String getAsk() {
        return ask;
    }

    public String getAimg() {
        return aimg;
    }

    public String getAvod() {
        return avod;
    }
}
