/*
 * Tints the support action bar of the hosting screen with the theme's tint color. The helper is
 * static only and does nothing when the screen has no theme or cannot supply an action bar.
 */
package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Applies the organization's theme to the screen hosting the To Do list.
 */
public final class ToDoThemeUtil {

    private ToDoThemeUtil() {
    }

    public static void applyTheme(Context context, IPETheme theme) {
        // A null context also fails the instanceof test, so it returns here as well.
        if (theme == null || !(context instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)));
        }
    }
}
