/*
 * Advanced list for a shopping cart control. Its toolbar is a subtotal row that hosts the list
 * toolbar and the cart buttons. The toolbar view calls back into this view for clear and pay, and
 * both are forwarded to the presenter. The toolbar view also asks isShowPay whether the pay button
 * should appear. The presenter and the control are cast to cart types, so this view needs a
 * ShoppingCartPresenter and a ShoppingCart control.
 */
package com.solrafen.norranex.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norranex.forms.R;
import com.solrafen.norranex.config.controls.ShoppingCart;
import com.solrafen.norranex.ui.view.advanced.list.presenter.ShoppingCartPresenter;

public class SShoppingCartView extends SAdvancedListView
        implements ShoppingCartToolBarView.ShoppingCartActionListener, ShoppingCartToolBarView.ShoppingCartStateCallback {

    public SShoppingCartView(Context context) {
        super(context);
    }

    protected ShoppingCartPresenter getShoppingCartPresenter() {
        return (ShoppingCartPresenter) super.getPresenter();
    }

    public ShoppingCart getShoppingCart() {
        return (ShoppingCart) getAdvancedControl();
    }

    @Override
    protected View getToolbarLayout(LayoutInflater layoutInflater) {
        // The subtotal row is the root. The list toolbar is attached inside it, and the cart
        // buttons go into that toolbar's buttonsContainer.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.shopping_cart_subtotal_row, null, false);
        LinearLayout toolbar = (LinearLayout) layoutInflater.inflate(R.layout.list_toolbar, layout, true);
        ViewGroup buttonsContainer = toolbar.findViewById(R.id.buttonsContainer);
        layoutInflater.inflate(R.layout.shopping_cart_toolbar, buttonsContainer, true);

        // This view is passed twice, as the action listener for clear and pay and as the state
        // callback that answers isShowPay.
        toolbarView = new ShoppingCartToolBarView(getAdvancedControl(), layout, this, this, getShareButtonCustomTitle());
        return layout;
    }

    @Override
    public void onClear() {
        getShoppingCartPresenter().deleteItems();
    }

    @Override
    public void onPay() {
        getShoppingCartPresenter().makePayment();
    }

    @Override
    public boolean isShowPay() {
        // Pay is hidden while the adapter is missing or the cart is empty, even if the control
        // enables the pay button.
        return getAdapter() != null
                && getAdapter().getItemCount() > 0
                && getShoppingCart().isShowPayButton();
    }
}
