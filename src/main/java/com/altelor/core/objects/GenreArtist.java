package com.altelor.core.objects;

/**
 * A genre or an artist the listener can pick (genres and artists/top endpoints, Gson).
 */
public class GenreArtist {
    public int ID;
    public String name;
    public String imageURL;
    private boolean isFavorited;

    public GenreArtist() {
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }
}
