/*
 * Sizes and places an overlay view for an AudioClip over the preview canvas: the width is the
 * canvas width times the clip's scale, the height follows the clip's aspect ratio, and posX/posY
 * are fractions of the canvas that mark the view's centre.
 */
package app.media

import android.view.View
import android.widget.FrameLayout
import com.renvatra.capcutapp.MainActivity

internal class PreviewPositioner(
    private val activity: MainActivity
) : Function2<AudioClip, View, Unit> {

    override fun invoke(
        clip: AudioClip,
        view: View
    ) {

        val previewBox = activity.previewBox

        // Before the preview box has been laid out its width is 0, so nothing is changed until
        // layout has run.
        if (previewBox.width == 0) {
            return
        }

        val geometry = activity.previewRect()

        val canvasLeft = geometry[0]
        val canvasTop = geometry[1]
        val canvasWidth = geometry[2]
        val canvasHeight = geometry[3]

        val scaledWidth = canvasWidth * clip.scale

        // A 1920x1080 clip gives 1080/1920 = 0.5625; a clip with no size uses the same ratio.
        val aspect =
            if (clip.width > 0 && clip.height > 0) {
                clip.height.toFloat() /
                        clip.width.toFloat()
            } else {
                0.5625f
            }

        val scaledHeight = scaledWidth * aspect

        val params =
            view.layoutParams as FrameLayout.LayoutParams

        val targetW = scaledWidth.toInt()
        val targetH = scaledHeight.toInt()

        // Params are reassigned only on a size change, because setting layoutParams requests a new
        // layout.
        if (
            params.width != targetW ||
            params.height != targetH
        ) {

            params.width = targetW
            params.height = targetH

            view.layoutParams = params
        }

        // With canvasLeft 0, canvasWidth 1000, posX 0.5 and scale 0.4 the view is 400 wide and x =
        // 0 + 500 - 200 = 300, centring it on the canvas.
        view.x =
            canvasLeft +
                    clip.posX * canvasWidth -
                    scaledWidth / 2f

        view.y =
            canvasTop +
                    clip.posY * canvasHeight -
                    scaledHeight / 2f
    }
}
