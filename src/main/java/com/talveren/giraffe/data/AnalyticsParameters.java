/*
 * Holds analytics settings as one string map per service, plus a game version. fromJson builds an
 * instance, setters replace whole maps, and getters read them back. Getters never return null, but
 * toMap passes the stored fields as they are, so services that were never set map to null there.
 */
package com.talveren.giraffe.data;

import com.google.gson.reflect.TypeToken;
import com.talveren.giraffe.utility.GsonUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics Parameters are saved in a map, where the key is the name of the
 * service that uses it and the value is another map where the key is the name
 * of the parameter and the value the value of the parameter
 * 
 */

public class AnalyticsParameters {
	
	/**
	 * Not part of toMap; it is only reachable through setGameVersion and getGameVersion.
	 */
	String gameVersion;
	/**
	 * Each service map stays null until it is set by a setter or filled in by the parse in
	 * fromJson. Its exact field spelling is reused as its key in toMap.
	 */
	Map<String, String> Apsalar;
	Map<String, String> Adfonic;
	Map<String, String> AdMob;
	Map<String, String> AdsMobi;
	Map<String, String> TapJoy;
	Map<String, String> JumpTap;
	Map<String, String> Flurry;
	Map<String, String> Fiksu;
	Map<String, String> InMobi;
	Map<String, String> Millennial;
	Map<String, String> Chartboost;
	Map<String, String> Mojiva;
	Map<String, String> Somo;
	Map<String, String> MobClix;
	Map<String, String> RadiumOne;
	Map<String, String> GreyStripe;
	Map<String, String> AppsFire;
	Map<String, String> AirPush;
	Map<String, String> MobFox;
	Map<String, String> SponsorPay;
	Map<String, String> OfferMobi;
	Map<String, String> Yoc;
	Map<String, String> MDOTM;
	
	public void setGameVersion(String game) {
		this.gameVersion = game;
	}
	
	public String getGameVersion() {
		return gameVersion;
	}

	public Map<String, String> getApsalar() {
		// When the field is null, this returns a new empty HashMap that is not stored back.
		// Entries put into that map are lost, so callers must use setApsalar to keep them. Every
		// other service getter below follows the same rule.
		return Apsalar != null ? Apsalar : new HashMap<String, String>();
	}

	public void setApsalar(Map<String, String> apsalar) {
		this.Apsalar = apsalar;
	}

	public Map<String, String> getAdMob() {
		return AdMob != null ? AdMob : new HashMap<String, String>();
	}

	public void setAdMob(Map<String, String> adMob) {
		this.AdMob = adMob;
	}
	
	public Map<String, String> getAdsMobi() {
		return AdsMobi != null ? AdsMobi : new HashMap<String, String>();
	}
	
	public void setAdsMobi(Map<String, String> adsMobi) {
		this.AdsMobi = adsMobi;
	}

	public Map<String, String> getTapJoy() {
		return TapJoy != null ? TapJoy : new HashMap<String, String>();
	}

	public void setTapJoy(Map<String, String> tapJoy) {
		TapJoy = tapJoy;
	}

	public Map<String, String> getJumpTap() {
		return JumpTap != null ? JumpTap : new HashMap<String, String>();
	}

	public void setJumpTap(Map<String, String> jumpTap) {
		JumpTap = jumpTap;
	}

	public Map<String, String> getFlurry() {
		return Flurry != null ? Flurry : new HashMap<String, String>();
	}

	public void setFlurry(Map<String, String> flurry) {
		Flurry = flurry;
	}

	public Map<String, String> getFiksu() {
		return Fiksu != null ? Fiksu : new HashMap<String, String>();
	}

	public void setFiksu(Map<String, String> fiksu) {
		Fiksu = fiksu;
	}

	public Map<String, String> getInMobi() {
		return InMobi != null ? InMobi : new HashMap<String, String>();
	}

	public void setInMobi(Map<String, String> inMobi) {
		InMobi = inMobi;
	}

	public Map<String, String> getMillennial() {
		return Millennial != null ? Millennial : new HashMap<String, String>();
	}

	public void setMillennial(Map<String, String> millennial) {
		Millennial = millennial;
	}

	/**
	 * Reads the field Chartboost, although the getter and setter spell it ChartBoost. toMap keys
	 * this map as "Chartboost", following the field.
	 */
	public Map<String, String> getChartBoost() {
		return Chartboost != null ? Chartboost : new HashMap<String, String>();
	}

	/**
	 * Reads the field Adfonic, so toMap uses the key "Adfonic" and not the AdFonic spelling of
	 * this accessor.
	 */
	public Map<String, String> getAdFonic() {
		return Adfonic != null ? Adfonic : new HashMap<String, String>();
	}

	public void setAdFonic(Map<String, String> adFonic) {
		Adfonic = adFonic;
	}
	
	public void setMojiva(Map<String, String> mojiva) {
		Mojiva = mojiva;
	}
	
	public Map<String,String> getMojiva() {
		return Mojiva != null ? Mojiva : new HashMap<String, String>();
	}
	
	public void setMdotM(Map<String, String> mdotm) {
		MDOTM = mdotm;
	}
	

	/**
	 * Backed by the field MDOTM, which is also its key in toMap, while the accessors spell it
	 * MdotM.
	 */
	public Map<String, String> getMdotM() {
		return MDOTM != null ? MDOTM : new HashMap<String, String>();
	}
	
	public Map<String, String> getSomo() {
		return Somo != null ? Somo : new HashMap<String, String>();
	}
	
	public void setSomo(Map<String, String> somo) {
		Somo = somo;
	}
	
	public Map<String, String> getMobClix() {
		return MobClix != null ? MobClix : new HashMap<String, String>();
	}

	public void setMobClix(Map<String, String> mobClix) {
		MobClix = mobClix;
	}

	public Map<String, String> getRadiumOne() {
		return RadiumOne != null ? RadiumOne : new HashMap<String, String>();
	}

	public void setRadiumOne(Map<String, String> radiumOne) {
		RadiumOne = radiumOne;
	}

	public void setChartBoost(Map<String, String> chartBoost) {
		Chartboost = chartBoost;
	}

	public void setGreyStripe(Map<String, String> greystripe) {
		GreyStripe = greystripe;
	}

	public Map<String, String> getGreyStripe() {
		return GreyStripe != null ? GreyStripe : new HashMap<String, String>();
	}

	public void setAppsFire(Map<String, String> appsFire) {
		AppsFire = appsFire;
	}

	public Map<String, String> getAppsFire() {
		return AppsFire != null ? AppsFire : new HashMap<String, String>();
	}

	public void setAirpush(Map<String, String> airpush) {
		AirPush = airpush;
	}

	/**
	 * Backed by the field AirPush, which is also its key in toMap, while the accessors spell it
	 * Airpush.
	 */
	public Map<String, String> getAirpush() {
		return AirPush != null ? AirPush : new HashMap<String, String>();
	}
	
	public void setMobFox(Map<String, String> mobfox) {
		MobFox = mobfox;
	}

	public Map<String, String> getMobFox() {
		return MobFox != null ? MobFox : new HashMap<String, String>();
	}	
	
	public void setSponsorPay(Map<String, String> sponsorpay) {
		SponsorPay = sponsorpay;
	}

	public Map<String, String> getSponsorPay() {
		return SponsorPay != null ? SponsorPay : new HashMap<String, String>();
	}

	public void setOfferMobi(Map<String, String> offermobi) {
		OfferMobi = offermobi;
	}
	
	public Map<String, String> getOfferMobi() {
		return OfferMobi != null ? OfferMobi : new HashMap<String, String>();
	}
	
	public void setYoc(Map<String, String> yoc) {
		Yoc = yoc;
	}
	
	public Map<String, String> getYoc() {
		return Yoc != null ? Yoc : new HashMap<String, String>();
	}
	
	/**
	 * Builds a new map holding all 23 service fields, keyed by their field names, each holding the
	 * stored reference or null. For example, if only setFlurry was called, "Flurry" maps to that
	 * map and the other 22 keys map to null. gameVersion is left out, and the returned inner maps
	 * are the live objects held by this instance.
	 */
	public Map<String, Map<String, String>> toMap() {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String,String>>();
		map.put("Apsalar",Apsalar);
		map.put("AdMob",AdMob);
		map.put("AdsMobi",AdsMobi);
		map.put("JumpTap",JumpTap);
		map.put("TapJoy",TapJoy);
		map.put("Flurry",Flurry);
		map.put("Fiksu",Fiksu);
		map.put("InMobi",InMobi);
		map.put("Chartboost",Chartboost);
		map.put("Millennial",Millennial);
		map.put("Somo",Somo);
		map.put("MobClix",MobClix);
		map.put("Adfonic",Adfonic);
		map.put("RadiumOne",RadiumOne);
		map.put("Mojiva",Mojiva);
		map.put("GreyStripe",GreyStripe);
		map.put("MDOTM",MDOTM);
		map.put("AppsFire", AppsFire);
		map.put("AirPush", AirPush);
		map.put("MobFox", MobFox);
		map.put("SponsorPay", SponsorPay);
		map.put("OfferMobi", OfferMobi);
		map.put("Yoc", Yoc);
		return map;
	}
	
	public static AnalyticsParameters fromJson(String json) {
		// The type token names AnalyticsParameters itself as the target type. It is passed to
		// GsonUtility.fromJson together with Map.class.
		java.lang.reflect.Type type = new TypeToken<AnalyticsParameters>() {}.getType();
		AnalyticsParameters parameters = GsonUtility.fromJson(json, Map.class,type);
		// A null parse result is replaced by an empty instance, so callers always get an object
		// whose getters return empty maps.
		if(parameters==null)parameters = new AnalyticsParameters();
		return parameters;
	}
	
}
