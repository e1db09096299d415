/*
 * Bundles the views, names and mutable holders of one export panel, so that the callbacks working
 * on that panel can share them through a single object.
 */
package app.media;

import android.widget.Button;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.renvatra.capcutapp.MainActivity;

import kotlin.jvm.internal.Ref;

import java.io.File;

/* Views and state shared by the callbacks of one panel. */
public final class ExportPanelState {
   public final LinearProgressIndicator progressBar;
   public final TextView statusText;
   public final TextView sizeText;
   public final MainActivity activity;
   public final String outputName;
   /**
    * Each Ref.ObjectRef is a shared mutable box. Assigning its element is seen by every holder of
    * this object, even though the field itself is final.
    */
   public final Ref.ObjectRef progressState;
   public final TextView percentText;
   /**
    * Fixed per panel, so every callback sees the same watermark choice.
    */
   public final boolean showWatermark;
   public final Button cancelButton;
   public final Button shareButton;
   public final Button openButton;
   public final PlayerView playerView;
   public final Ref.ObjectRef playbackState;
   /**
    * The output file and mimeType are fixed for the panel's lifetime.
    */
   public final File outputFile;
   public final String mimeType;
   public final Ref.ObjectRef errorState;

   /**
    * Each argument is stored exactly as given, with no null checks, so a missing view only fails
    * later when a callback uses it.
    */
   public ExportPanelState(
      LinearProgressIndicator progressBar,
      TextView statusText,
      TextView sizeText,
      MainActivity activity,
      String outputName,
      Ref.ObjectRef progressState,
      TextView percentText,
      boolean showWatermark,
      Button cancelButton,
      Button shareButton,
      Button openButton,
      PlayerView playerView,
      Ref.ObjectRef playbackState,
      File outputFile,
      String mimeType,
      Ref.ObjectRef errorState
   ) {
      this.progressBar = progressBar;
      this.statusText = statusText;
      this.sizeText = sizeText;
      this.activity = activity;
      this.outputName = outputName;
      this.progressState = progressState;
      this.percentText = percentText;
      this.showWatermark = showWatermark;
      this.cancelButton = cancelButton;
      this.shareButton = shareButton;
      this.openButton = openButton;
      this.playerView = playerView;
      this.playbackState = playbackState;
      this.outputFile = outputFile;
      this.mimeType = mimeType;
      this.errorState = errorState;
   }
}
