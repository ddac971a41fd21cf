/*
 * Holds the five gift drawables as direct code references; nothing reads these fields, since the
 * adapter and dialog fetch the images by built name through getIdentifier.
 */
package com.ralroza.firebase.moreapps;

import androidx.annotation.DrawableRes;

import com.ralroza.firebase.R;

/*
 * Keep gift images for more apps dialog
 */
public final class KeepResources {
    @DrawableRes
    private static final int ma_gift_1 = R.drawable.ma_gift_1;

    @DrawableRes
    private static final int ma_gift_2 = R.drawable.ma_gift_2;

    @DrawableRes
    private static final int ma_gift_3 = R.drawable.ma_gift_3;

    @DrawableRes
    private static final int ma_gift_4 = R.drawable.ma_gift_4;

    @DrawableRes
    private static final int ma_gift_5 = R.drawable.ma_gift_5;
}
