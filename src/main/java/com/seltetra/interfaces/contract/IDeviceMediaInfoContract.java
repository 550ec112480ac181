/*
 * Pairs a presenter and a view for fetching media info: the view asks through getMediaInfo, and
 * its callbacks receive the fetched MediaInfo and device-state events.
 */
package com.seltetra.interfaces.contract;

import com.seltetra.cable.MediaInfo;
import com.seltetra.interfaces.IPresenter;
import com.seltetra.interfaces.IView;
import com.seltetra.mytube.activity.event.EventDeviceState;

public interface IDeviceMediaInfoContract {

    interface IDeviceMediaInfoPresenter extends IPresenter<IDeviceMediaInfoView>{
        void getMediaInfo();
    }

    interface IDeviceMediaInfoView extends IView{

        void getMediaInfoComplete(final MediaInfo mediaInfo);

        void deviceEvent(EventDeviceState event);
    }
}
