/*
 * Contract through which a player screen hands a business object its view controls, data and play
 * view. The screen then drives it with initUI and integer codes through processMessage, and calls
 * close at the end.
 */
package com.obrilor.playview.business;

import com.obrilor.playview.BasePlayView;
import com.obrilor.playview.control.BaseViewControl;

public interface IPlayBusiness {
    void setTopBarControl(BaseViewControl top);

    void setFootBarControl(BaseViewControl foot);

    void setRightBarControl(BaseViewControl right);

    void setCenterControl(BaseViewControl center);

    void setLoadingControl(BaseViewControl loading);

    void setErrorControl(BaseViewControl error);

    void setMobileControl(BaseViewControl mobile);

    void initUI();

    void setData(Object data);

    void setPlayView(BasePlayView playView);

    void processMessage(int msg, Object data);

    void close();

}
