/*
 * Mutable holder for one artist summary, empty until putInfo sets it.
 */
package com.miretra.artist_pull_data;

public class listOfInfos {
    String summary ="";

    public String returnInfo(){
        return summary;
    }

    public void putInfo(String summary_){
        this.summary = summary_;
    }
}
