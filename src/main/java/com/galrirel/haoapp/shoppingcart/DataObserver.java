package com.galrirel.haoapp.shoppingcart;

/**
 * 购物车总价变更的观察者
 */
public interface DataObserver {

    /*--- when totalPrice has been changed, do anything that you want. ---*/
    void onTotalPriceChanged();
}
