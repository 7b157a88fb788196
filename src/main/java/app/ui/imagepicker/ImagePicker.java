/*
 * Lets an Activity get a profile image from the camera or the gallery. showSourceDialog offers
 * both sources. launchCamera and launchGallery first request any missing runtime permission;
 * otherwise they start the capture or pick activity with request codes 11 or 10. The Activity
 * handles those results and passes the image Uri to confirmImage, which asks the user (unless
 * confirmation is off) and reports through ImageCallback. Static helpers turn bitmaps and
 * drawables into Base64 JPEG text.
 */
package app.ui.imagepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.welsanix.sky.cursus.R;

import app.store.ViewUtils;

import java.io.ByteArrayOutputStream;

public class ImagePicker
{
  /**
   * Request code that launchCamera passes to startActivityForResult; the Activity matches it when
   * the result comes back.
   */
  public static final int REQUEST_CAPTURE_IMAGE = 11;
  
  /**
   * Request code used by launchGallery for the same purpose.
   */
  public static final int REQUEST_PICK_IMAGE = 10;
  
  public Activity activity;
  
  public ImagePicker.ImageCallback callback;
  
  /**
   * When false, confirmImage reports every image as confirmed without showing a dialog.
   */
  public boolean confirmationEnabled = true;
  
  public ImagePicker(Activity activity, ImagePicker.ImageCallback callback)
  {
    // Confirmation is on by default.
    this(activity, true, callback);
  }
  
  public ImagePicker(Activity activity, boolean confirmationEnabled, ImagePicker.ImageCallback callback)
  {
    this.activity = activity;
    this.callback = callback;
    this.confirmationEnabled = confirmationEnabled;
  }
  
  public static String encodeBitmap(Bitmap bitmap)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // Compresses as JPEG at quality 50 with Base64.DEFAULT flags. The bitmap must be non-null,
    // since there is no check here.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
    return Base64.encodeToString(stream.toByteArray(), 0);
  }
  
  public static String encodeDrawable(Drawable drawable)
  {
    return encodeBitmap(drawableToBitmap(drawable));
  }
  
  // Produces a bitmap at half the drawable's intrinsic size
  public static Bitmap drawableToBitmap(Drawable drawable)
  {
    if ((drawable instanceof BitmapDrawable))
    {
      BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
      if (bitmapDrawable.getBitmap() != null) {
        // Scales the existing bitmap to half the intrinsic size, rounded down; for example,
        // 201x100 becomes 100x50.
        return Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2, false);
      }
    }
    Bitmap bitmap;
    // Other drawables are drawn onto a blank ARGB bitmap at half their intrinsic size.
    if ((drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0)) {
      bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888), drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2, false);
    } else {
      // Drawables with no positive intrinsic size, such as those reporting -1, get a 1x1 bitmap.
      bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    // Setting the bounds to the canvas size draws the whole drawable scaled into the bitmap.
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }
  
  public void confirmImage(final Uri uri)
  {
    // Runs on the UI thread because the dialog must be built there and callers may be on another
    // thread.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (confirmationEnabled)
        {
          android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
          builder.setTitle(activity.getString(R.string.confirmation_dialog));
          builder.setMessage(activity.getString(R.string.change_profile_image_confirmation));
          builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              if (callback != null) {
                // Yes reports true and No reports false; both pass the same uri back.
                callback.onImageChosen(true, uri);
              }
            }
          }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              if (callback != null) {
                callback.onImageChosen(false, uri);
              }
              dialog.dismiss();
            }
          }).show();
        }
        else if (callback != null)
        {
          callback.onImageChosen(true, uri);
        }
      }
    });
  }
  
  public void launchCamera()
  {
    // On API 23 and up, a missing permission is requested and the method returns without starting
    // the capture; the Activity's permission result sees request code 1.
    if ((Build.VERSION.SDK_INT >= 23) && (activity.checkSelfPermission("android.permission.CAMERA") != 0))
    {
      activity.requestPermissions(new String[] { "android.permission.CAMERA" }, 1);
      return;
    }
    // The camera permission is checked first, so each call requests at most one permission.
    if ((Build.VERSION.SDK_INT >= 23) && (activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0))
    {
      activity.requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, 1);
      return;
    }
    int sdkVersion = Build.VERSION.SDK_INT;
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    // "output" is the MediaStore.EXTRA_OUTPUT key, so the photo is written to the Uri from
    // ViewUtils.createCameraImageUri instead of coming back in the result Intent.
    intent.putExtra("output", ViewUtils.createCameraImageUri(activity));
    activity.startActivityForResult(intent, 11);
  }
  
  public void launchGallery()
  {
    if ((Build.VERSION.SDK_INT >= 23) && (activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0))
    {
      // Request code 2 tells this permission result apart from the camera's code 1.
      activity.requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, 2);
      return;
    }
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction("android.intent.action.GET_CONTENT");
    // The chooser lets the user pick which app supplies the image; the result arrives with request
    // code 10.
    activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
  }
  
  public void setCallback(ImagePicker.ImageCallback callback)
  {
    this.callback = callback;
  }
  
  public void showSourceDialog()
  {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
    builder.setTitle(R.string.select_picture);
    builder.setItems(R.array.select_picture, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // 0 = camera, 1 = gallery
        if (which != 0)
        {
          // Indexes other than 0 and 1 do nothing.
          if (which == 1) {
            launchGallery();
          }
        }
        else {
          launchCamera();
        }
      }
    }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Cancel only closes the dialog; no launch method and no callback runs.
        dialog.dismiss();
      }
    });
    builder.show();
  }
  
  public interface ImageCallback
  {
    void onImageChosen(boolean confirmed, Uri uri);
  }
}
