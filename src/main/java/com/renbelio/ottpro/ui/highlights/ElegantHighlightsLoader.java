/*
 * Implements a loading placeholder: a spinning ring above a fixed title, a rotating two-line
 * message and a hint. startLoading() and stopLoading() set the loading flag and visibility.
 * Animation runs only while loading is true, the view is attached, and its window is visible; the
 * attach, detach and window-visibility callbacks resume or pause it as those conditions change.
 * Text sizes, padding and ring size are rescaled from the view's width whenever its size changes.
 */
package com.renbelio.ottpro.ui.highlights;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ElegantHighlightsLoader extends LinearLayout {
    private static final String[] MESSAGES = new String[]{
            "Preparando uma seleção especial para você…",
            "Selecionando os filmes mais bem avaliados…",
            "Dando destaque às novidades do seu catálogo…",
            "Buscando filmes diferentes dos últimos destaques…",
            "Organizando as opções para sua próxima sessão…"
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView eyebrow;
    private final TextView message;
    private final TextView hint;
    private final Ring ring;
    /**
     * This is the single switch that all resume paths check, so clearing it prevents later
     * callbacks from restarting the animation.
     */
    private boolean loading;
    private int messageIndex;
    // Cross-fades to the next message every 3 seconds while loading and visible.
    private final Runnable nextMessage = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the cycle. A later resumeAnimation() is what
            // restarts it.
            if (!loading || getWindowVisibility() != VISIBLE) {
                return;
            }
            // The message fades out over 180 ms, the text is swapped, and it fades back in over
            // 260 ms. The new index is only taken after the fade-out, so the old text never
            // flashes back in.
            message.animate().alpha(0f).setDuration(180).withEndAction(() -> {
                // Loading may have stopped during the fade-out, in which case the text is left
                // unchanged.
                if (!loading) {
                    return;
                }
                // The index wraps around, so after the fifth message (index 4) it goes back to
                // index 0.
                messageIndex = (messageIndex + 1) % MESSAGES.length;
                message.setText(MESSAGES[messageIndex]);
                message.animate().alpha(1f).setDuration(260).start();
            }).start();
            // The next swap is scheduled regardless of the fade, so swaps stay 3 seconds apart.
            handler.postDelayed(this, 3000L);
        }
    };

    ElegantHighlightsLoader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setFocusable(false);
        setBackgroundColor(Color.TRANSPARENT);

        ring = new Ring(context);
        // The fixed 60 px size only lasts until the first onSizeChanged replaces it with a
        // width-scaled value.
        addView(ring, new LinearLayout.LayoutParams(60, 60));

        eyebrow = text("SEUS DESTAQUES", 0xffffac42);
        eyebrow.setLetterSpacing(0.18f);
        addView(eyebrow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        message = text(MESSAGES[0], Color.WHITE);
        message.setMaxLines(2);
        message.setMinLines(2);
        message.setTypeface(null, Typeface.BOLD);
        message.setGravity(Gravity.CENTER);
        addView(message, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        hint = text("Aguarde um instante. Seu catálogo está sendo preparado.", 0xffbcbcbc);
        addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(String value, int color) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The scale is relative to a 740 px wide layout. For example, a 370 px width gives scale
        // 0.5: a 21 px side padding, a 31 px ring and 8.5 px message text.
        float scale = width / 740f;
        int horizontal = (int) (42f * scale);
        setPadding(horizontal, 0, horizontal, (int) (20f * scale));
        LayoutParams ringParams = (LayoutParams) ring.getLayoutParams();
        ringParams.width = ringParams.height = Math.round(62f * scale);
        ringParams.bottomMargin = Math.round(18f * scale);
        ring.setLayoutParams(ringParams);
        eyebrow.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f * scale);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17f * scale);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f * scale);
        message.setPadding(0, Math.round(10f * scale), 0, Math.round(3f * scale));
    }

    /**
     * Repeated calls are ignored while already loading. A fresh start always shows the first
     * message at full opacity. If the view is not attached yet or its window is hidden, the
     * animation is left for onAttachedToWindow or onWindowVisibilityChanged to start.
     */
    void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        messageIndex = 0;
        message.animate().cancel();
        message.setText(MESSAGES[0]);
        message.setAlpha(1f);
        setVisibility(VISIBLE);
        if (isAttachedToWindow() && getWindowVisibility() == VISIBLE) {
            resumeAnimation();
        }
    }

    /**
     * Pausing before hiding leaves no pending messages, running fade or spinning animator behind
     * the gone view.
     */
    void stopLoading() {
        loading = false;
        pauseAnimation();
        setVisibility(GONE);
    }

    private void resumeAnimation() {
        // The callback is removed first so a repeated resume cannot queue two message loops.
        handler.removeCallbacks(nextMessage);
        handler.postDelayed(nextMessage, 3000L);
        ring.start();
    }

    private void pauseAnimation() {
        // This clears every callback on the view's private handler, which only ever receives
        // nextMessage. Alpha is then reset so a cancelled fade cannot leave the text half
        // transparent.
        handler.removeCallbacksAndMessages(null);
        message.animate().cancel();
        message.setAlpha(1f);
        ring.stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loading && getWindowVisibility() == VISIBLE) {
            resumeAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing before the superclass detach stops the handler and animator from outliving the
        // window.
        pauseAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Can be called from the superclass constructor before the views exist.
        if (ring == null) {
            return;
        }
        // A visible window resumes only while loading. Any other visibility, or a stopped loader,
        // pauses the animation.
        if (visibility == VISIBLE && loading) {
            resumeAnimation();
        } else {
            pauseAnimation();
        }
    }

    /**
     * Draws the spinner from the current angle on each frame. start() and stop() control the
     * animator that advances that angle.
     */
    private static final class Ring extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private final Path play = new Path();
        private ValueAnimator animator;
        private float angle;

        Ring(Context context) {
            super(context);
            // Excluded from accessibility so that screen readers skip the spinner.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        /**
         * Start is a no-op while already running. After stop() the field is null, so a new
         * animator is built; it restarts from 0° while angle keeps its last value until the first
         * update.
         */
        void start() {
            if (animator != null && animator.isRunning()) {
                return;
            }
            // One full 360° turn takes 1700 ms at a constant speed and repeats until cancelled.
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1700L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Everything is laid out inside a square of the smaller side, starting at the top-left
            // corner. For a 62 px view, pad is 6.2 px and the oval spans 6.2 to 55.8.
            float size = Math.min(getWidth(), getHeight());
            float center = size / 2f;
            float pad = size * .10f;
            oval.set(pad, pad, size - pad, size - pad);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x1aff9a26);
            // A faint filled disc with a radius of 33% of the square sits behind the ring.
            canvas.drawCircle(center, center, size * .33f, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(size * .045f);
            paint.setColor(0x35ffad49);
            canvas.drawOval(oval, paint);
            paint.setColor(0xffffa132);
            // The main arc covers 92°, starting 90° before angle, so at angle 0 it starts at the
            // top, because Android measures 0° from the 3 o'clock position.
            canvas.drawArc(oval, angle - 90f, 92f, false, paint);
            paint.setColor(0xffffd58a);
            // A short 16° highlight arc starts 8° past the end of the main arc (angle + 2) and
            // rotates with it.
            canvas.drawArc(oval, angle + 10f, 16f, false, paint);

            // Play triangle in the middle of the ring.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffb84c);
            play.reset();
            // The three points (0.43, 0.35), (0.43, 0.65) and (0.66, 0.50) of the square form a
            // right-pointing triangle.
            play.moveTo(size * .43f, size * .35f);
            play.lineTo(size * .43f, size * .65f);
            play.lineTo(size * .66f, size * .50f);
            play.close();
            canvas.drawPath(play, paint);
        }
    }
}
