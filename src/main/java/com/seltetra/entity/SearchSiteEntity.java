/*
 * Pairs a search site's address and title with a page-finished flag that starts false.
 */
package com.seltetra.entity;

public class SearchSiteEntity {

    public String url;

    public String title;
    
    public boolean pagefinish;

    public SearchSiteEntity(String url, String title) {
        this.url = url;
        this.title = title;
    }
    
    public SearchSiteEntity(){
        
    }

}
