/*
 * A login menu item built from a configuration Feature whose icon lookup never yields null. When
 * the base class supplies no icon, it substitutes a question-mark circle drawable tinted white.
 */
package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class LoginMethod extends LoginMenuItem {
    /**
     * Creates a login method from a Feature of the login configuration file
     */
    public LoginMethod(Feature f, String lang) {
        super(f, lang);
    }

    @Override
    public IImageDataSource getIcon(Context context) {
        IImageDataSource icon = super.getIcon(context);
        // Each call that lacks a base icon builds a fresh tinted drawable and a new
        // LocalImageDataSource. Nothing is cached between calls.
        if (icon == null) {
            BitmapDrawable d = UiUtil.getBitmapDrawable(context, R.drawable.wp_circle_with_question_mark);
            UiUtil.tintDrawable(d, context.getResources().getColor(R.color.wp_White));
            return new LocalImageDataSource(d);
        }else {
            return icon;
        }
    }
}
