/*
 * Picks an ad by weighted chance. applyWeight sends a request log for each entry it tries and
 * walks forward from the given index until isHit accepts one, returning null when the list runs
 * out.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.prilatec.sdk.defined.ADS;

import java.util.List;

public class AdWeight {
    private Context mContext;
    private List<AdEntry> adList;
    private String adType;

    public AdWeight(Context context, List<AdEntry> adList, String adType){
        this.mContext = context;
        this.adList = adList;
        this.adType = adType;
    }

    public static boolean isHit(int weight) {
        if(weight==0){
            return false;
        }
        // (int)(Math.random()*100)+1 is a uniform integer from 1 to 100, so weight 30 hits on
        // draws 1..30, about 30% of the time.
        return  weight >= ((int) (Math.random() * 100.0) +1);
    }

    public AdEntry applyWeight(AdEntry ad, int index){
        // send the request log
        ConnectionUtil.send_Log(mContext, adType, ADS.LOGTYPE.TYPE_REQ.getName(), ad);

        if(isHit(ad.getWeight())){
            return ad;
        }else{
            int newIndex = index +1;
            if(newIndex<adList.size()) {
                return  applyWeight(adList.get(newIndex) , newIndex);
            }else{
                return  null;
            }
        }
    }
}
