/*
 * Presenter and view pair for the site list. The presenter loads sites synchronously or
 * asynchronously, returns search results directly for a URL and uploads a site, and the view is
 * told of success or failure through its two callbacks.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;

import java.util.List;

public interface ISitesContract {

    interface ISitesPresenter extends IPresenter<ISitesView>{
        void getSitesASync();

        void getSitesSync();

        List<SearchSiteEntity>  getSearchSitesResult(String searchUrl);

        void uploadSite(String url, String title);
    }

    interface ISitesView extends IView{

        void getSitesComplete();

        void getSitesFaild();
    }
}
