/*
 * Mutable holder for one URL string, empty until putUrl sets it.
 */
package com.miretra.artist_pull_data;

public class listOfUrls {
    String url ="";

    public String returnUrl(){
        return url;
    }

    public void putUrl(String url_){
        this.url = url_;
    }
}
