/*
 * Mutable holder for one artist name, empty until putArtist sets it.
 */
package com.miretra.artist_pull_data;

public class listOfArtistSearch {
    String artist ="";

    public String returnArtist(){
        return artist;
    }

    public void putArtist(String artist_){
        this.artist = artist_;
    }
}
