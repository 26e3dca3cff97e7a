/*
 * Callback through which a text editing panel sends spacing, outline, shadow, font and color
 * changes to its host. Each cancel method hands back the values held before editing, so the host
 * can restore them.
 */
package com.talrivo.photocollage.listener;

public interface TextEditCallback {
    void setWordSpace(float wordSpace);

    void setLineSpace(int lineSpace);

    void setOutlineColor(int color, int alpha);

    void setShadowColor(int color, int alpha);

    /**
     * The size and opacity setters pair the value with a position, while the color setters pair a
     * color with an alpha.
     */
    void setShadowSize(float size, int position);

    void setShadowOpacity(float opacity, int position);

    void setOutlineSize(float outlineSize, int position);

    void onCancelSpacing(float originWordSpace, int originSpaceLine);

    void onCancelOutline(float originOutlineSize, int originOutlineColor, int originOutlineAlpha);

    void onCancelShadow(float originShadowSize, float originShadowOpacity, int originShadowColor, int originShadowAlpha);

    void onSelectFont(int fontPosition);

    void onCancelFont(String oldFont, boolean oldFreeState);

    void onTextEditHide();

    void showColorPicker(int textColor);

    void selectTextVipAssets(boolean show);

    void showColorSelect(int index);
}
