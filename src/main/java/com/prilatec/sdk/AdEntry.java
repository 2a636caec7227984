/*
 * Holds one ad's attributes as mutable fields and reorders lists of such entries. processNewAdList
 * walks a list in its given order, finds each run of adjacent entries with the same numeric price,
 * and hands runs of two or more to getPartialSort. It then rewrites order as each entry's 1-based
 * position. getPartialSort moves one entry of the fixed ad type to the head of its run and
 * arranges the rest by ascending order, so earlier order values decide ties. CompareFPDesc can
 * supply the descending price order that makes equal prices adjacent.
 */
package com.prilatec.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AdEntry {

    public static final String BANNER_320x50 = "320x50";
    public static final String BANNER_320x100 = "320x100";
    public static final String BANNER_300x250 = "300x250";
    public static String MALE = "m";
    public static String FEMALE = "f";

    private String bannerid = "";
    private String campaignid = "";
    private String zoneid = "";
    private String width = "";
    private String height = "";
    private String adcode = "";
    private String pubid = "";
    private String adtype = "";
    private String logurl = "";
    private String advidx = "";
    private String areaidx = "";
    /**
     * Breaks ties inside a price run; processNewAdList overwrites it with the entry's 1-based
     * position after reordering.
     */
    private int order = 0;
    /**
     * Kept as text and parsed with Double.parseDouble by CompareFPDesc and processNewAdList, so
     * the empty default fails to parse there.
     */
    private String price = "";
    private String adid = "";
    private String uuid = "";
    private String cuid = "";
    private String region = "";
    private String realzoneid = "";
    private String passback = "";
    /**
     * Chance out of 100 that AdWeight.isHit accepts this entry; the default 100 always hits and 0
     * never does.
     */
    private int weight = 100;
    private String publishercode = "";
    private String mediacode = "";
    private String sectioncode = "";
    private String gender = "";
    private int age = -1;
    private String keyword = "";
    private String directNo = "";
    private boolean isPreBanner = false;
    private boolean isCrossCall = false;
    private String bSize = "";

    public AdEntry(String zoneid){
        this.zoneid = zoneid;
    }

    public String getBannerid() {
        return bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getPubid() {
        return pubid;
    }

    public void setPubid(String pubid) {
        this.pubid = pubid;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getLogurl() {
        return logurl;
    }

    public void setLogurl(String logurl) {
        this.logurl = logurl;
    }

    public String getAdvidx() {
        return advidx;
    }

    public void setAdvidx(String advidx) {
        this.advidx = advidx;
    }

    public String getAreaidx() {
        return areaidx;
    }

    public void setAreaidx(String areaidx) {
        this.areaidx = areaidx;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRealzoneid() {
        return realzoneid;
    }

    public void setRealzoneid(String realzoneid) {
        this.realzoneid = realzoneid;
    }

    public String getPassback() {
        return passback;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getPublishercode() {
        return publishercode;
    }

    public void setPublishercode(String publishercode) {
        this.publishercode = publishercode;
    }

    public String getMediacode() {
        return mediacode;
    }

    public void setMediacode(String mediacode) {
        this.mediacode = mediacode;
    }

    public String getSectioncode() {
        return sectioncode;
    }

    public void setSectioncode(String sectioncode) {
        this.sectioncode = sectioncode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDirectNo() {
        return directNo;
    }

    public void setDirectNo(String directNo) {
        this.directNo = directNo;
    }

    public boolean isPreBanner() {
        return isPreBanner;
    }

    public void setPreBanner(boolean preBanner) {
        isPreBanner = preBanner;
    }

    public boolean isCrossCall() {
        return isCrossCall;
    }

    public void setCrossCall(boolean crossCall) {
        isCrossCall = crossCall;
    }

    public String getbSize() {
        return bSize;
    }

    public void setbSize(String bSize) {
        this.bSize = bSize;
    }

    @Override
    public String toString() {
        return "AdEntry{" +
                "bannerid='" + bannerid + '\'' +
                ", campaignid='" + campaignid + '\'' +
                ", zoneid='" + zoneid + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", adcode='" + adcode + '\'' +
                ", pubid='" + pubid + '\'' +
                ", adtype='" + adtype + '\'' +
                ", logurl='" + logurl + '\'' +
                ", advidx='" + advidx + '\'' +
                ", areaidx='" + areaidx + '\'' +
                ", order=" + order +
                ", price='" + price + '\'' +
                ", adid='" + adid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", cuid='" + cuid + '\'' +
                ", region='" + region + '\'' +
                ", realzoneid='" + realzoneid + '\'' +
                ", passback='" + passback + '\'' +
                ", weight=" + weight +
                ", publishercode='" + publishercode + '\'' +
                ", mediacode='" + mediacode + '\'' +
                ", sectioncode='" + sectioncode + '\'' +
                ", gender='" + gender + '\'' +
                ", age=" + age +
                ", keyword='" + keyword + '\'' +
                ", directNo='" + directNo + '\'' +
                ", isPreBanner=" + isPreBanner +
                ", isCrossCall=" + isCrossCall +
                ", bSize='" + bSize + '\'' +
                '}';
    }

    /**
     * Sorts by price, highest first, because o2 is compared against o1: prices 1.5 and 2.0 end up
     * as 2.0, 1.5. A price that is not a number throws NumberFormatException out of the sort.
     */
    public static class CompareFPDesc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry o1, AdEntry o2) {
            return Double.compare(Double.parseDouble(o2.getPrice()) , Double.parseDouble(o1.getPrice()));
        }
    }
    /**
     * Sorts by order, lowest first; Collections.sort is stable, so entries with equal order keep
     * their relative position.
     */
    public static class CompareOrderAsc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry o1, AdEntry o2) {
            return Integer.valueOf(o1.getOrder()).compareTo(Integer.valueOf(o2.getOrder()));
        }
    }

    /**
     * Rearranges entryList in place over the inclusive range sIdx..eIdx and returns the same list.
     * Example: range 2..4 with orders 7, 5, 6 and no entry of the fixed type becomes 5, 6, 7. If
     * instead the entry at 3 has the fixed type, slot 2 gets it and slots 3 and 4 get the other
     * two as 6, 7.
     */
    private static List<AdEntry> getPartialSort(List<AdEntry> entryList, int sIdx, int eIdx){

        try {
            // temp gets every entry in the range except the one finally moved to the front, so it
            // holds exactly one entry per remaining slot.
            List<AdEntry> temp = new ArrayList<>();
            int sorIdx = -1;

            for(int i=sIdx; i<=eIdx; i++){
                AdEntry tempEntry = entryList.get(i);

                // an entry of this ad type is placed first in the range
                if(tempEntry.getAdtype().equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")){
                    // If several entries match, the one with the highest index is the one moved to
                    // the front; the others are sorted with the rest.
                    if(sorIdx != -1){
                        temp.add(entryList.get(sorIdx));
                    }
                    sorIdx = i;
                }else{
                    temp.add(tempEntry);
                }
            }
            Collections.sort(temp, new CompareOrderAsc());

            if(sorIdx != -1){
                // The chosen entry replaces slot sIdx; the entry that was there is already
                // referenced from temp, so it is written back below.
                AdEntry adEntry = entryList.get(sorIdx);
                // remove followed by add at the same index replaces one slot and keeps the list
                // size unchanged.
                entryList.remove(sIdx);
                entryList.add(sIdx,adEntry);
                sIdx++;
            }

            // The sorted entries fill the slots after the front one and end exactly at eIdx.
            for(AdEntry tempEntry: temp){
                entryList.remove(sIdx);
                entryList.add(sIdx, tempEntry);
                sIdx++;
            }
        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad Sort Exception");
            e.printStackTrace();
        }

        return entryList;
    }
    /**
     * Returns the same input list object, cleared and refilled. Example with prices 3, 3, 2, 2, 2,
     * 1: the run 0..1 is sorted when the price drops at index 2, and the run 2..4 is sorted when
     * it drops at index 5. The lone last entry is left alone, and orders then become 1 to 6. Only
     * adjacent equal prices form a run, so the list should already be ordered by price. An empty
     * input comes back empty.
     */
    public static List<AdEntry> processNewAdList(List<AdEntry> input){
        // Reordering happens on a copy, so input can be rebuilt from it at the end.
        List<AdEntry> tempResult = new ArrayList(input);

        try {
            int idx = 0;
            int sIdx = -1;
            int eIdx = -1;
            int cnt = 1;
            // -1 marks that no price has been read yet; the first entry's price replaces it.
            double prePrice = -1;
            // Index of the last entry, used to close a run that reaches the end. For prices 3, 2,
            // 2, the run 1..2 is sorted only because idx equals sizeCnt at index 2.
            int sizeCnt = input.size() - 1;

            for(AdEntry temp: input){
                double curPrice = Double.parseDouble(temp.getPrice());

                if(prePrice==-1) {
                    prePrice = curPrice;
                }

                if(prePrice==curPrice){
                    if(sIdx==-1) {
                        sIdx = idx;
                    }
                    eIdx = idx;
                }

                // A price change closes the previous run and starts a new one at the current
                // index; the same branch also closes the final run.
                if(prePrice!=curPrice || sizeCnt==idx){
                    if((eIdx-sIdx)>0) {
                        tempResult = getPartialSort(tempResult, sIdx, eIdx);
                    }

                    sIdx = idx;
                    eIdx = sIdx;
                    prePrice = curPrice;
                }
                idx++;
            }

            // Input is cleared only after the loop, so an exception while parsing a price leaves
            // input in its original order when it is returned.
            input.clear();
            for(AdEntry temp: tempResult){
                temp.setOrder(cnt);
                input.add(temp);
                cnt++;
            }
        }catch (Exception e){
            LogUtil.write_Log("","Bidmad Sort processNewAdList Exception");
            e.printStackTrace();

        }
        return input;
    }
}
