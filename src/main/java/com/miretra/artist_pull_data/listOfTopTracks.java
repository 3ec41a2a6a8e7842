/*
 * Mutable holder for one track name, empty until putTrack sets it.
 */
package com.miretra.artist_pull_data;

public class listOfTopTracks {
    String track ="";

   public String returnTrack(){
        return track;
    }

    public void putTrack(String track_){
        this.track = track_;
    }
}
