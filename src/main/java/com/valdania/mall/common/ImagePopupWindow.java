package com.valdania.mall.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.valdania.mall.R;

/** The long-press menu of an image: preview, save and the three WeChat shares. */
public class ImagePopupWindow extends PopupWindow {

    public ImagePopupWindow(Activity activity, int elevation, int width, int height) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_image_menu, null), width, height, true);
        setElevation(elevation);
        setOutsideTouchable(true);
    }

    public View getItemView(int id) {
        return getContentView().findViewById(id);
    }
}
