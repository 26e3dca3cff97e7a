/*
 * Draws text in up to three layers so it can show a shadow, an outline and a solid or image fill.
 * outlineTextView is a second text view whose paint strokes instead of fills. Every setter that
 * changes text, size, typeface, gravity, padding, spacing or layout forwards the same value to it,
 * so both views lay out identical glyphs. onDraw paints that view first as a shadow pass and then
 * as an outline pass, and then draws the fill through super, using a bitmap shader when a material
 * is set. Most setters also write their value into the bound TextElement, so the model follows
 * what is on screen.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.TypefaceCache;

public class StrokeTextView extends androidx.appcompat.widget.AppCompatTextView {
    private float alpha = 1.0f;
    /**
     * Bitmap behind the current shader. This view owns it: whenever a setMaterialBitmap overload
     * installs a new bitmap, the previous one is recycled.
     */
    private Bitmap fxBitmap;
    private float[] hsv = new float[3];
    private Matrix matrix;
    private Paint paint;
    /**
     * Non-null only while a material bitmap is installed. setTextColor clears it so that a plain
     * color replaces the image fill.
     */
    private Shader shader;
    public float shadowOpacity;
    public float shadowRadius;
    public float strokeWidth;
    /**
     * Stroked twin of this view. It is drawn by onDraw onto this view's canvas, so its text and
     * metrics must stay in step with this view's.
     */
    public AppCompatTextView outlineTextView = null;
    /**
     * Last color passed to setTextColor. It starts at -16777216, which as an ARGB int is opaque
     * black, the same color setElement uses when the element has no color.
     */
    public int textColor = -16777216;
    public int strokeColor;
    public int shadowColor;
    public TextElement textElement;
    /**
     * Copies the text to the outline view after every edit, including edits that come from the
     * keyboard rather than from setText.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            StrokeTextView.this.outlineTextView.setText(StrokeTextView.this.getText());
        }
    };

    /**
     * init disables the view, so touches are refused until something calls setEnabled(true).
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The outline view is built before init because init reads its paint. The super constructor
     * may call the overridden setters while outlineTextView is still null, which is why those
     * setters check it for null.
     */
    public StrokeTextView(Context context) {
        super(context);
        this.outlineTextView = new AppCompatTextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.outlineTextView = new AppCompatTextView(context, attributeSet);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.outlineTextView = new AppCompatTextView(context, attributeSet, i);
        init();
    }

    /**
     * Runs before any element is bound, so setAlignment here only sets centered gravity and writes
     * nothing to a model.
     */
    public void init() {
        this.paint = getPaint();
        setBackground((Drawable) null);
        setEnabled(false);
        addTextChangedListener(this.textWatcher);
        TextPaint paint2 = this.outlineTextView.getPaint();
        // Stroke style with round joins turns each glyph in the outline view into a rounded border
        // around the filled text drawn on top.
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        setAlignment(1.0f);
        setPadding(0, 0, 0, 0);
        this.matrix = new Matrix();
    }

    /**
     * Applies every property of the element in turn. Each setter also writes back into the
     * element, which is assigned first so that those writes land on it. A null element is ignored.
     */
    public void setElement(TextElement textElement2) {
        if (textElement2 != null) {
            this.textElement = textElement2;
            // The hint text is shown only when the element has a hint and its text is null or
            // empty. Otherwise the stored text is used, if there is any.
            if (!this.textElement.hasHint || (this.textElement.text != null && !this.textElement.text.equals(""))) {
                if (textElement2.text != null) {
                    setText(textElement2.text);
                }
            } else {
                setText(EditActivity.textTip);
            }
            if (textElement2.fontName != null) {
                setTypeface(textElement2.fontName);
            }
            if (textElement2.textColor != 0) {
                setTextColor(textElement2.textColor);
            } else {
                setTextColor(Color.parseColor("#000000"));
            }
            if (textElement2.fontSize != 0.0f) {
                setTextSize(textElement2.fontSize);
            }
            setMyLetterSpacing(textElement2.wordSpacing);
            if (textElement2.textAlignment != null) {
                if (textElement2.textAlignment.equals("left")) {
                    setAlignment(0.0f);
                } else if (textElement2.textAlignment.equals("right")) {
                    setAlignment(2.0f);
                } else {
                    setAlignment(1.0f);
                }
            }
            // An element that has an outline but a size of 0 gets 10. Any other size is applied as
            // it is, and onDraw only strokes when the width exceeds 1.
            if (!textElement2.hasOutline || textElement2.outlineSize != 0.0f) {
                setStrokeWidth(textElement2.outlineSize);
            } else {
                setStrokeWidth(10.0f);
            }
            setStrokeColor(textElement2.outlineColor);
            if (!textElement2.hasShadow || textElement2.shadowSize != 0.0f) {
                setShadowRadius(textElement2.shadowSize);
            } else {
                setShadowRadius(10.0f);
            }
            setShadowColor(textElement2.shadowColor);
            setShadowOpacity(textElement2.shadowOpacity);
            setLineSpace(textElement2.lineSpacing);
            // Both views get the same uniform auto-size from 1 to 500 in steps of 1, where unit 2
            // is TypedValue's SP unit. This keeps the outline glyphs the same size as the fill
            // glyphs.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, 1);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this.outlineTextView, 1);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, 500, 1, 2);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.outlineTextView, 1, 500, 1, 2);
            // textType 1 marks an image fill. Non-gradient materials are loaded from a named image
            // right away.
            if (this.textElement.textType == 1 && this.textElement.materail != null) {
                if ("Gradient".equals(this.textElement.materail.group)) {
                    // The gradient needs the laid-out size, so it is built after layout.
                    post(new Runnable() {
                        public void run() {
                            StrokeTextView.this.setMaterialBitmap(StrokeTextView.this.textElement.materail, BitmapUtil.createDynamicGradient(StrokeTextView.this.textElement.materail.gStartColor, StrokeTextView.this.textElement.materail.gMidColor, StrokeTextView.this.textElement.materail.gEndColor, StrokeTextView.this.textElement.materail.gradientMode, StrokeTextView.this.getWidth(), StrokeTextView.this.getHeight()));
                        }
                    });
                } else {
                    setMaterialBitmap(this.textElement.materail);
                }
            }
        }
    }

    /**
     * Copies only the fill type, material and color into the bound element, so setElement must
     * have run first. With textType 1 and no material, the element is updated but the drawing does
     * not change.
     */
    public void resetTextColor(final TextElement textElement2) {
        this.textElement.textType = textElement2.textType;
        this.textElement.materail = textElement2.materail;
        this.textElement.textColor = textElement2.textColor;
        if (textElement2.textType != 1) {
            setTextColor(textElement2.textColor);
        } else if (textElement2.materail != null) {
            if ("Gradient".equals(textElement2.materail.group)) {
                post(new Runnable() {
                    public void run() {
                        StrokeTextView.this.setMaterialBitmap(textElement2.materail, BitmapUtil.createDynamicGradient(textElement2.materail.gStartColor, textElement2.materail.gMidColor, textElement2.materail.gEndColor, textElement2.materail.gradientMode, StrokeTextView.this.getWidth(), StrokeTextView.this.getHeight()));
                    }
                });
            } else {
                setMaterialBitmap(textElement2.materail);
            }
        }
    }

    public void saveText() {
        if (this.textElement != null) {
            this.textElement.text = getText().toString();
        }
    }

    /**
     * Codes 0, 1 and 2 select left, center and right. Any other value changes nothing.
     */
    public void setAlignment(float f) {
        if (f == 0.0f) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (this.textElement != null) {
                this.textElement.textAlignment = "left";
            }
        } else if (f == 1.0f) {
            setGravity(Gravity.CENTER);
            if (this.textElement != null) {
                this.textElement.textAlignment = "center";
            }
        } else if (f == 2.0f) {
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (this.textElement != null) {
                this.textElement.textAlignment = "right";
            }
        }
    }

    /**
     * Adds i pixels between lines with a multiplier of 1, on both views.
     */
    public void setLineSpace(int i) {
        super.setLineSpacing((float) i, 1.0f);
        if (this.textElement != null) {
            this.textElement.lineSpacing = i;
        }
        if (this.outlineTextView != null) {
            this.outlineTextView.setLineSpacing((float) i, 1.0f);
        }
    }

    /**
     * When no element is bound this returns a new empty element that is not stored, so changes
     * made to it are not kept.
     */
    public TextElement getTextElement() {
        if (this.textElement == null) {
            return new TextElement();
        }
        return this.textElement;
    }

    /**
     * Any value is stored, including zero or a negative one. onDraw skips the outline pass unless
     * the width is above 1.
     */
    public void setStrokeWidth(float f) {
        this.strokeWidth = f;
        if (f <= 0.0f) {
            if (this.textElement != null) {
                this.textElement.outlineSize = f;
            }
        } else if (this.textElement != null) {
            this.textElement.outlineSize = f;
        }
        invalidate();
    }

    public void setStrokeColor(int i) {
        this.strokeColor = i;
        if (this.textElement != null) {
            this.textElement.outlineColor = i;
        }
        invalidate();
    }

    public void setShadowRadius(float f) {
        this.shadowRadius = f;
        if (this.textElement != null) {
            this.textElement.shadowSize = f;
        }
        invalidate();
    }

    public void setShadowColor(int i) {
        this.shadowColor = i;
        if (this.textElement != null) {
            this.textElement.shadowColor = i;
        }
        invalidate();
    }

    public void setShadowOpacity(float f) {
        this.shadowOpacity = f;
        if (this.textElement != null) {
            this.textElement.shadowOpacity = f;
        }
        invalidate();
    }

    /**
     * TextView's other setText(CharSequence) forms lead here, so mirroring at this point covers
     * them. The null check covers calls made while the super constructor is still running.
     */
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        super.setText(charSequence, bufferType);
        if (this.outlineTextView != null) {
            this.outlineTextView.setText(charSequence, bufferType);
        }
    }

    /**
     * Also records the string in the bound element, which the CharSequence forms do not do.
     */
    public void setText(String str) {
        setText((CharSequence) str, TextView.BufferType.NORMAL);
        if (this.textElement != null) {
            this.textElement.text = str;
        }
        if (this.outlineTextView != null) {
            this.outlineTextView.setText(str);
        }
    }

    /**
     * Clears the shader first, so a solid color always replaces any material fill.
     */
    public void setTextColor(int i) {
        this.shader = null;
        this.paint.setShader(null);
        if (this.textElement != null) {
            this.textElement.textColor = i;
        }
        if (this.textElement != null) {
            Color.colorToHSV(this.textElement.textColor, this.hsv);
        }
        // Setting the same color again would be ignored, so switch to another one first.
        if (this.textColor == i) {
            // For example, setting black twice switches to -1 (opaque white) and then back to
            // black, so the second call still takes effect.
            if (this.textColor == -16777216) {
                super.setTextColor(-1);
            } else {
                super.setTextColor(-16777216);
            }
        }
        super.setTextColor(i);
        this.textColor = i;
    }

    public void setGravity(int i) {
        super.setGravity(i);
        if (this.outlineTextView != null) {
            this.outlineTextView.setGravity(i);
        }
    }

    /**
     * The value is in SP, as with TextView's one-argument setTextSize, and is stored as the
     * element's fontSize.
     */
    public void setTextSize(float f) {
        super.setTextSize(f);
        if (this.textElement != null) {
            this.textElement.fontSize = f;
        }
        if (this.outlineTextView != null) {
            this.outlineTextView.setTextSize(f);
        }
    }

    /**
     * Returns the element's stored fontSize rather than the paint's pixel size, so sizes chosen by
     * auto-size are not reflected. It returns 0 when no element is bound.
     */
    public float getTextSize() {
        if (this.textElement != null) {
            return this.textElement.fontSize;
        }
        return 0.0f;
    }

    public void setTypeface(String str) {
        Typeface font = TypefaceCache.getInstance().getFont(str);
        if (this.textElement != null) {
            this.textElement.fontName = str;
        }
        Log.e("strokeText", "setTypeface: " + str);
        super.setTypeface(font);
        if (this.outlineTextView != null) {
            if (font != null) {
                Log.e("strokeText", "setTypeface: " + str);
            }
            this.outlineTextView.setTypeface(font);
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        this.outlineTextView.setLayoutParams(layoutParams);
    }

    /**
     * The stored value is divided by 13 to get an em-based letter spacing. For example, 2.6
     * becomes 0.2 em. Before API 21 only the element is updated.
     */
    public void setMyLetterSpacing(float f) {
        if (Build.VERSION.SDK_INT >= 21) {
            float f2 = f / 13.0f;
            setLetterSpacing(f2);
            if (this.outlineTextView != null) {
                this.outlineTextView.setLetterSpacing(f2);
            }
        }
        if (this.textElement != null) {
            this.textElement.wordSpacing = f;
        }
    }

    /**
     * If the outline view's text differs from this view's text, it is copied over and a redraw is
     * posted. The outline view is then measured with the same specs, so its layout matches this
     * one.
     */
    public void onMeasure(int i, int i2) {
        setMeasuredDimension(i, i2);
        super.onMeasure(i, i2);
        CharSequence text = this.outlineTextView.getText();
        if (text == null || !text.equals(getText())) {
            this.outlineTextView.setText(getText());
            postInvalidate();
        }
        this.outlineTextView.measure(i, i2);
    }

    /**
     * Gives the outline view the same frame so that its stroked glyphs line up under the fill.
     */
    public void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        this.outlineTextView.layout(i, i2, i3, i4);
    }

    public void setPadding(int i, int i2, int i3, int i4) {
        super.setPadding(i, i2, i3, i4);
        if (this.outlineTextView != null) {
            this.outlineTextView.setPadding(i, i2, i3, i4);
        }
    }

    /**
     * Drawing order matters: shadow first, then outline, then fill. Each later layer covers the
     * one before it.
     */
    public void onDraw(Canvas canvas) {
        // Shadow and outline are drawn through the outline view underneath the filled text.
        if (this.shadowRadius > 1.0f && this.shadowOpacity > 0.0f) {
            // The alpha is alpha times shadowOpacity, scaled to 0..255, placed in the top byte
            // over the shadow color's RGB. For example, with alpha 1 and opacity 0.5 the alpha
            // byte is 127.
            int i = (((int) (this.alpha * this.shadowOpacity * 255.0f)) << 24) | (this.shadowColor & 0xffffff);
            this.outlineTextView.getPaint().setStrokeWidth(this.strokeWidth * 1.1f);
            this.outlineTextView.setTextColor(i);
            // The shadow pass strokes 10% wider than the outline and grows its blur by a tenth of
            // the stroke width. For example, a stroke of 10 draws at 11 with a radius of
            // shadowRadius plus 1.
            this.outlineTextView.setShadowLayer(this.shadowRadius + (this.strokeWidth * 0.1f), 0.0f, 0.0f, i);
            this.outlineTextView.draw(canvas);
        } else {
            // Clears the shadow layer so the outline pass that follows draws without a shadow.
            this.outlineTextView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        if (this.strokeWidth > 1.0f) {
            // The outline's alpha comes only from the alpha field. The alpha byte of strokeColor
            // is dropped.
            int i2 = (this.strokeColor & 0xffffff) | (((int) (this.alpha * 255.0f)) << 24);
            this.outlineTextView.getPaint().setStrokeWidth(this.strokeWidth);
            this.outlineTextView.setTextColor(i2);
            this.outlineTextView.draw(canvas);
        }
        // The shader is scaled so one copy of the bitmap covers the view exactly. For example, a
        // 300×100 view with a 600×200 bitmap gets a scale of 0.5 by 0.5.
        if (this.shader != null) {
            this.matrix.reset();
            if (this.fxBitmap != null) {
                this.matrix.setScale((((float) getWidth()) * 1.0f) / ((float) this.fxBitmap.getWidth()), (((float) getHeight()) * 1.0f) / ((float) this.fxBitmap.getHeight()));
            }
            this.shader.setLocalMatrix(this.matrix);
            this.paint.setShader(this.shader);
        }
        super.onDraw(canvas);
        Log.e("strokeView", "onDraw: " + getWidth() + " height: " + getHeight() + " size:" + getTextSize());
    }

    /**
     * Loads the material by name from the assets folder "materail/", and falls back to decoding
     * the file at ResManager's path for that name. The new shader is installed before the previous
     * bitmap is recycled.
     */
    public void setMaterialBitmap(Materail materail) {
        this.textElement.textType = 1;
        if (!(this.textElement == null || materail == null)) {
            this.textElement.materail = materail;
        }
        Bitmap assetsImage = ImageUtil.getAssetsImage("materail/" + materail.name);
        if (assetsImage == null) {
            Log.e("StrokeTextView", "setMaterialBitmap:fx " + materail.name);
            assetsImage = BitmapFactory.decodeFile(ResManager.getInstance().materailPath(materail.name).getPath());
        }
        Bitmap bitmap = this.fxBitmap;
        this.fxBitmap = assetsImage;
        if (this.fxBitmap != null) {
            this.shader = new BitmapShader(this.fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            this.shader = null;
            this.paint.setShader(null);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Setting the text again triggers a new layout and redraw, so the new fill appears.
        setText(getText().toString());
    }

    /**
     * Takes the given bitmap, such as a generated gradient, as the new fill. This view then owns
     * it and recycles it when another bitmap replaces it.
     */
    public void setMaterialBitmap(Materail materail, Bitmap bitmap) {
        this.textElement.textType = 1;
        if (!(this.textElement == null || materail == null)) {
            this.textElement.materail = materail;
        }
        Bitmap bitmap2 = this.fxBitmap;
        this.fxBitmap = bitmap;
        if (this.fxBitmap != null) {
            this.shader = new BitmapShader(this.fxBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            this.shader = null;
            this.paint.setShader(null);
        }
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        setText(getText().toString());
    }
}
