package com.seltetra.interfaces;

/**
 * MVP 模式中 Presenter 的接口，所有Presenter都要实现此接口
 * @param <V> View层，即Activity,Fragment
 */
public interface IPresenter<V extends IView> {

    /**
     * Binds the view before the lifecycle callbacks below are used.
     */
    void init(V view);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();
}
