package com.prilatec.adapter.fnc.reward.atom;

import java.io.Serializable;

/**
 * Ad response parsed by Gson from the adcode JSON and passed between activities as a Serializable
 * intent extra. Field names must match the JSON keys.
 */
public class RewardAdopEntry implements Serializable {

	//ADOP - 공통
	//ADOP - VAST Tag안의 CDATA = 있을 경우 display 없을 경우 image
    private String ety;
	//ADOP - VAST Tag안의 CDATA
    private String et;
    //ADOP - 유저고유번호
	private String ui;
    //ADOP - 그룹ID
	private String gi;
    //ADOP - 캠페인ID
	private String ci;
    //ADOP - 크리에이티브ID
	private String cmi;
    //ADOP - 타겟ID
	private String ti;
    //ADOP - 지면ID
	private String ii;
     //ADOP - 지면그룹ID
	private String igi;
    //ADOP - 수수료
	private String fee;
    //ADOP - 사용여부
	private String glc;
    //ADOP - 지면크기 (width x height)
	private String tr;
    //ADOP - 지면가격
	private String tp;
    //ADOP - 지면유형코드(1:배너, 2:전면, 3:리워드)
	private String tpc;
    //ADOP - 지면유형명
	private String tx;
    //ADOP - CLICK URL
	private String clk;
    //ADOP - INTERVAL
	private String in;
    //ADOP - IP 범위
	private String ip;
    //ADOP - IP
	private String ipaddr;
    //ADOP - 수집서버 URL
	private String crf;
    //ADOP - IMAGE URL
	private String re;

    //ADOP - PV, CV, VV 값 없을경우 0 , 있을경우 0.0 ~ 1.0 수치
	private String tar_price_agency;
	/**
	 * Like tar_price_agency, this is sent as pf in the click and tracking URLs exactly as
	 * received.
	 */
	private String tar_price_fee;
	private String tar_price_adop;

    //ADOP - 지면 영역 index
	private String area_idx;

	public RewardAdopEntry() {
		super();
	}

	@Override
	public String toString() {
		// Includes every field. This class's fields are logged when parsing fails.
		return "RewardAdopEntry{" +
				"ety='" + ety + '\'' +
				", et='" + et + '\'' +
				", ui='" + ui + '\'' +
				", gi='" + gi + '\'' +
				", ci='" + ci + '\'' +
				", cmi='" + cmi + '\'' +
				", ti='" + ti + '\'' +
				", ii='" + ii + '\'' +
				", igi='" + igi + '\'' +
				", fee='" + fee + '\'' +
				", glc='" + glc + '\'' +
				", tr='" + tr + '\'' +
				", tp='" + tp + '\'' +
				", tpc='" + tpc + '\'' +
				", tx='" + tx + '\'' +
				", clk='" + clk + '\'' +
				", in='" + in + '\'' +
				", ip='" + ip + '\'' +
				", ipaddr='" + ipaddr + '\'' +
				", crf='" + crf + '\'' +
				", re='" + re + '\'' +
				", tar_price_agency='" + tar_price_agency + '\'' +
				", tar_price_fee='" + tar_price_fee + '\'' +
				", tar_price_adop='" + tar_price_adop + '\'' +
				", area_idx='" + area_idx + '\'' +
				'}';
	}

	public String getEty() {
		return ety;
	}

	public String getEt() {
		return et;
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

	public String getTi() {
		return ti;
	}

	public String getIi() {
		return ii;
	}

	public String getIgi() {
		return igi;
	}

	public String getIn() {
		return in;
	}

	public String getTr() {
		return tr;
	}

	public String getClk() {
		return clk;
	}

	public String getTp() {
		return tp;
	}

	public String getRe() {
		return re;
	}

	public String getTarPriceAdop() {
		return tar_price_adop;
	}

	public String getTarPriceFee() {
		return tar_price_fee;
	}

	public String getTarPriceAgency() {
		return tar_price_agency;
	}

	public String getAreaIdx() {
		return area_idx;
	}
}
