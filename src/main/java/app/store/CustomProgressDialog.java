package app.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The Class CustomProgressDialog.
 *
 */
public class CustomProgressDialog extends DialogFragment implements View.OnClickListener  {

  /** Title for the custom progress dialog. */
  public String title = "";
  /** The cancel listener. */
  public CancelListener cancelListener = null;
  /** The item click listener. */
  public ItemClickListener itemClickListener = null;
  /** The start listener. */
  public StartListener startListener = null;
  /** The cancellable. */
  public boolean cancellable = false;
  /** The use custom colors. */
  public boolean useCustomColors = false;
  /** The layout res id. */
  public int layoutResId = -1;
  /** The progress bar color id. */
  public int progressBarColorId = -1;
  /** The message text. */
  public String messageText = "";
  /** The message text bottom. */
  public CharSequence messageTextBottom = "";
  /** The message hidden. */
  public boolean messageHidden = false;
  /** The Show dim background. */
  public boolean showBackgroundDim = false;
  /** The is full screen loader. */
  public boolean fullScreenLoader = false;

  /** The Constant CANCELLABLE_KEY. */
  public static final String CANCELLABLE_KEY = "KEY_CANCELLABLE";

  /** The Constant SHOW_BACKGROUND_DIM_KEY. */
  public static final String SHOW_BACKGROUND_DIM_KEY = "KEY_SHOW_BACKGROUND_DIM";

  /** The Constant LAYOUT_RES_ID_KEY. */
  public static final String LAYOUT_RES_ID_KEY = "KEY_LAYOUT_RES_ID";

  /** The Constant PROG_BAR_COLOR_ID_KEY. */
  public static final String PROG_BAR_COLOR_ID_KEY = "KEY_PROG_BAR_COLOR_ID";

  /** The Constant MSG_TXT_KEY. */
  public static final String MSG_TXT_KEY = "KEY_MSG_TXT";

  /** The Constant MSG_TXT_BTM_KEY. */
  public static final String MSG_TXT_BTM_KEY = "KEY_MSG_TXT_BTM";

  /** The Constant MSG_TXT_HIDE_KEY. */
  public static final String MSG_TXT_HIDE_KEY = "KEY_MSG_TXT_HIDE";

  /** The Constant USE_CUSTOM_COLORS_KEY. */
  public static final String USE_CUSTOM_COLORS_KEY = "KEY_CHK_STYLE_BG_COLOR";

  /** The Constant FULL_SCREEN_APT_LOADER_KEY. */
  public static final String FULL_SCREEN_APT_LOADER_KEY = "KEY_FULL_SCREEN_APT_LOADER";

  /**
   * Sets the title.
   *
   * @param param the new title
   */
  public void setTitle(String param) {
    title = param;
  }

  /**
   * Sets the message text.
   *
   * @param messageText the new message text
   */
  public void setMessageText(String messageText) {
    // The value is stored first so onCreateView can use it if the view does not exist yet. Once
    // the view exists, the text field is updated at once. A null text leaves the field unchanged.
    this.messageText = messageText;
    if(getView()!=null){
      TextView messageTextField = (TextView) getView().findViewById(R.id.common_custom_progress_dialog_text);
      if(messageTextField!=null && getMessageText()!=null && getMessageText()!=""){
        messageTextField.setText(getMessageText());
      }
    }
  }

  /**
   * Sets the message text bottom.
   *
   * @param messageTextBottom the new message text bottom
   */
  public void setMessageTextBottom(String messageTextBottom) {
    // The String overload sets plain text with no link handling, unlike the CharSequence overload
    // below.
    this.messageTextBottom = messageTextBottom;
    if(getView()!=null){
      TextView messageTextField = (TextView) getView().findViewById(R.id.common_custom_progress_dialog_text_bottom);
      if(messageTextField!=null && getMessageTextBottom()!=null && getMessageTextBottom()!=""){
        messageTextField.setText(getMessageTextBottom());
      }
    }
  }

  /**
   * Gets the title.
   *
   * @return the title
   */
  public String getTitle(){
    return title;
  }

  /**
   * Gets the message text.
   *
   * @return the message text
   */
  public String getMessageText(){
    return messageText;
  }

  /**
   * Gets the message text bottom.
   *
   * @return the message text bottom
   */
  public CharSequence getMessageTextBottom(){
    return messageTextBottom;
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    // Runs when the dialog is cancelled, and notifies cancelListener just as the cancel button
    // does in onClick.
    super.onCancel(dialog);
    if (cancelListener != null) {
      cancelListener.onCancelled();
    }
  }

  /* (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();

    // Only the cancel button dismisses the dialog. Any other id that reaches here is passed on to
    // itemClickListener. In this class only the cancel button is given this listener.
    if (id == R.id.common_custom_progress_dialog_cancel) {
      dismiss();
      if (cancelListener != null) {
        cancelListener.onCancelled();
      }
    } else {
      if (itemClickListener != null) {
        itemClickListener.onItemClick(id);
      }
    }
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    // The window is anchored to the bottom and centred horizontally, then sized to fill the parent
    // both ways.
    dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    // Make the dialog fill the whole window
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

    return dialog;
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    // Get parameters from bundle
    final Bundle bundle = getArguments();
    // Arguments from newInstance overwrite the public fields each time the view is created.
    // Without arguments, values set directly on the fields are used. A key missing from a non-null
    // bundle reads as false or 0, not -1.
    if (bundle != null){
      cancellable = bundle.getBoolean(CANCELLABLE_KEY);
      showBackgroundDim = bundle.getBoolean(SHOW_BACKGROUND_DIM_KEY);
      layoutResId = bundle.getInt(LAYOUT_RES_ID_KEY);
      progressBarColorId = bundle.getInt(PROG_BAR_COLOR_ID_KEY);
      useCustomColors = bundle.getBoolean(USE_CUSTOM_COLORS_KEY);
      fullScreenLoader = bundle.getBoolean(FULL_SCREEN_APT_LOADER_KEY);
      // getView() is still null inside onCreateView, so these setters only store the values. The
      // text fields are filled further down.
      setMessageText(bundle.getString(MSG_TXT_KEY));
      // getCharSequence selects the CharSequence overload, which keeps spans such as links and
      // makes them clickable.
      setMessageTextBottom(bundle.getCharSequence(MSG_TXT_BTM_KEY));
      messageHidden = bundle.getBoolean(MSG_TXT_HIDE_KEY);
    }

    View view = null;
    // -1 means no override, so the default layout is used.
    if (layoutResId != -1) {
      view = inflater.inflate(layoutResId, container, false);
    } else {
      // Load the layout, note container is passed and boolean attachToRoot is false
      view = inflater.inflate(R.layout.common_custom_progress_dialog,
          container, false);
    }

    // Custom colors apply only when they are enabled and at least one of the two background colors
    // is non-zero. Zero is treated as "not set" throughout this class.
    if (useCustomColors && StoreSdk.getGrabStyles() != null && (StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0 || StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor() != 0)) {

      int color;
      // A full-screen loader prefers the activity background color. Every other case uses the
      // modal background color.
      if (fullScreenLoader && StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0) {
        color = StoreSdk.getGrabStyles().getActivityViewBackgroundColor();
      } else {
        color = StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor();
      }
      if (!showBackgroundDim){
      view.setBackgroundColor(color);
      }
      else {
        // Keeps the RGB and sets alpha to 110 of 255, about 43% opaque. For example, 0xFF336699
        // becomes 0x6E336699.
        view.setBackgroundColor(Color.argb(110, Color.red(color), Color.green(color), Color.blue(color))); // semi-transparent background
      }
      if (Build.VERSION.SDK_INT >= 21) {
        StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor();
      }

      // The bar background always takes the modal color, even for a full-screen loader.
      View barBackground = view.findViewById(R.id.common_custom_progress_dialog_bar_background);
      if (barBackground != null) {
        barBackground.setBackgroundColor(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor());
      }
    }

    View button = view.findViewById(R.id.common_custom_progress_dialog_cancel);
    if (button != null) {
      // INVISIBLE keeps the button's layout space when it is not cancellable. The click listener
      // is attached only when it is cancellable.
      if (cancellable) {
        // The isAssignableFrom check guards the casts below, so a cancel view that is not a Button
        // keeps its layout colors.
        if (useCustomColors && StoreSdk.getGrabStyles() != null && StoreSdk.getGrabStyles().getActivityViewTextColor() != 0 && Button.class.isAssignableFrom(button.getClass())) {
          ((Button)button).setTextColor(StoreSdk.getGrabStyles().getActivityViewTextColor());
          ((Button)button).getBackground().setColorFilter(StoreSdk.getGrabStyles().getActivityViewTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);

          // This state list replaces the single text color set just above. Enabled maps to the
          // activity text color and pressed to the activity background color.
          int[][] states = new int[][] {
              new int[] { android.R.attr.state_enabled}, // enabled
              new int[] { android.R.attr.state_pressed}  // pressed
          };

          int[] colors = new int[] {
              StoreSdk.getGrabStyles().getActivityViewTextColor(),
              StoreSdk.getGrabStyles().getActivityViewBackgroundColor()
          };

          ColorStateList myList = new ColorStateList(states, colors);

          ((Button)button).setTextColor(myList);
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
      } else {
        button.setVisibility(View.INVISIBLE);
      }
    }

    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.common_custom_progress_dialog_bar);
    if (progressBar != null) {
      // Priority: explicit color resource, then the full-screen text color, then the modal
      // text-background color, then white. A zero style color is skipped.
      int color = Color.WHITE;
      if (progressBarColorId != -1) {
        color = getResources().getColor(progressBarColorId);
      } else if(StoreSdk.getGrabStyles() != null){

          if (fullScreenLoader && StoreSdk.getGrabStyles().getActivityViewTextColor() != 0) {
            color = StoreSdk.getGrabStyles().getActivityViewTextColor();
          } else if (StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor() != 0) {
            color = StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor();
          }
      }

      progressBar.getIndeterminateDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    TextView messageTextField = (TextView) view.findViewById(R.id.common_custom_progress_dialog_text);
    if (messageTextField != null) {
      if(messageHidden){
        // GONE frees the space the message would take.
        messageTextField.setVisibility(View.GONE);
      } else {
        messageTextField.setVisibility(View.VISIBLE);
        // Without a message, the text from the layout stays.
        if(getMessageText()!=null && getMessageText()!=""){
          messageTextField.setText(getMessageText());
        }

        if (useCustomColors && StoreSdk.getGrabStyles() != null) {
          // Full screen uses the activity text color and otherwise the modal text-background
          // color. Either falls back to white when its style value is 0.
          if (fullScreenLoader) {
            if (StoreSdk.getGrabStyles().getActivityViewTextColor() != 0) {
              int textColor = StoreSdk.getGrabStyles().getActivityViewTextColor();
              messageTextField.setTextColor(textColor);
            }
            else {
              messageTextField.setTextColor(Color.WHITE);
            }
          } else {
            if (StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor() != 0) {
              messageTextField.setTextColor(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor());
            }
            else {
              messageTextField.setTextColor(Color.WHITE);
            }
          }
        }
      }
    }

    TextView messageTextFieldBottom = (TextView) view.findViewById(R.id.common_custom_progress_dialog_text_bottom);
    if (messageTextFieldBottom != null) {
      // Only a given bottom text is styled. Links take the same color as the text, and there is no
      // white fallback here.
      if(getMessageTextBottom()!=null && getMessageTextBottom()!=""){
        messageTextFieldBottom.setText(getMessageTextBottom());

        if (useCustomColors && StoreSdk.getGrabStyles() != null) {
          if (fullScreenLoader) {
            if (StoreSdk.getGrabStyles().getActivityViewTextColor() != 0) {
              messageTextFieldBottom.setTextColor(StoreSdk.getGrabStyles().getActivityViewTextColor());
              messageTextFieldBottom.setLinkTextColor(StoreSdk.getGrabStyles().getActivityViewTextColor());
            }
          } else {
            if (StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor() != 0) {
              messageTextFieldBottom.setTextColor(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor());
              messageTextFieldBottom.setLinkTextColor(StoreSdk.getGrabStyles().getGrabWebServiceModalActivityTextBackgroundColor());
            }
          }
        }
      }
    }

    ViewGroup poweredByLayout = (ViewGroup) view.findViewById(R.id.layout_powered_by);
    TextView poweredByText = (TextView) view.findViewById(R.id.txt_powered_by);
    ImageView poweredByImage = (ImageView) view.findViewById(R.id.img_powered_by);

    // The powered-by block shows only when the partner is ready, all three views exist and a
    // non-zero text color is set. Otherwise it is made INVISIBLE and keeps its space.
    if (StoreSdk.getPartnerReady() && poweredByLayout != null && poweredByText != null && poweredByImage != null && StoreSdk.getGrabStyles() != null && StoreSdk.getGrabStyles().getActivityViewTextColor() != 0) {
      int textColor = StoreSdk.getGrabStyles().getActivityViewTextColor();
      poweredByText.setTextColor(textColor);
      poweredByImage.setColorFilter(StoreSdk.getGrabStyles().getActivityViewTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
      poweredByLayout.setVisibility(View.VISIBLE);
    } else if (poweredByLayout != null)  {
      poweredByLayout.setVisibility(View.INVISIBLE);
    }

    return view;
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.DialogFragment#onStart()
   */
  @Override
  public void onStart() {
    super.onStart();
    // The status bar is recoloured on every start. The start listener runs after super.onStart, so
    // the dialog window exists by then.
    applyStatusBarColor(true);
    if (startListener != null) {
      startListener.onDialogStart(this);
    }
  }

  /**
   * Sets the start listener.
   *
   * @param startListener the new start listener
   */
  public void setStartListener(StartListener startListener) {
    this.startListener = startListener;
  }

  /**
   * Start listener, called with the dialog itself when it starts.
   */
  public interface StartListener {
    public void onDialogStart(CustomProgressDialog dialog);
  }

  /**
   * Sets the cancel listener.
   *
   * @param cancelListener the new cancel listener
   */
  public void setCancelListener(CancelListener cancelListener) {
    this.cancelListener = cancelListener;
  }

  /**
   * Cancel listener.
   *
   */
  public interface CancelListener {
    /**
     * On cancelled.
     */
    public void onCancelled();
  }

  /**
   * Sets the item click listener.
   *
   * @param itemClickListener the new item click listener
   */
  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Item click listener.
   *
   */
  public interface ItemClickListener {
    /**
     * On item click.
     *
     * @param id the id
     */
    public void onItemClick(int id);
  }

  /**
   * Factory method for creating a new instance of this fragment using the provided parameters.
   *
   * @param cancellable if the user should be allowed to cancel operation while the dialog is open.
   * @param showBackgroundDim whether the background is dimmed
   * @param layoutResId layout resource id to override
   * @param progressBarColorId color resource id to change the progress bar color
   * @param messageText to change the progress bar text
   * @param messageTextBottom the message text bottom
   * @param messageHidden the message hidden
   * @param useCustomColors the use custom colors
   * @param fullScreenLoader whether the loader is shown full screen
   * @return A new instance of fragment {@link CustomProgressDialog}.
   */
  public static CustomProgressDialog newInstance(boolean cancellable, boolean showBackgroundDim,
                                                 int layoutResId, int progressBarColorId,
                                                 String messageText, CharSequence messageTextBottom,
                                                 boolean messageHidden, boolean useCustomColors, boolean fullScreenLoader) {
    // The argument keys written here must match the keys read in onCreateView.
    CustomProgressDialog fragment = new CustomProgressDialog();

    // Add data to the bundle
    Bundle args = new Bundle();
    args.putBoolean(CANCELLABLE_KEY, cancellable);
    args.putBoolean(SHOW_BACKGROUND_DIM_KEY, showBackgroundDim);
    args.putInt(LAYOUT_RES_ID_KEY, layoutResId);
    args.putInt(PROG_BAR_COLOR_ID_KEY, progressBarColorId);
    args.putString(MSG_TXT_KEY, messageText);
    args.putCharSequence(MSG_TXT_BTM_KEY, messageTextBottom);
    args.putBoolean(USE_CUSTOM_COLORS_KEY, useCustomColors);
    args.putBoolean(MSG_TXT_HIDE_KEY, messageHidden);
    args.putBoolean(FULL_SCREEN_APT_LOADER_KEY, fullScreenLoader);

    fragment.setArguments(args);

    // The theme must be chosen before the dialog is created, so setStyle is called here rather
    // than later. The dim flag selects the theme.
    if (!showBackgroundDim) {
      fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GrabTheme_CustomProgressDialogNoDim);
    } else {
      fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GrabTheme_CustomProgressDialog);
    }
    return fragment;
  }

  /**
   * Set the color of the status bar when displaying the dialog.
   * Sequence priority: 1. Use progress loader White Label color (if any). 2. Use Navigation Bar / Action Bar color
   * if any. 3. Use the default green.
   *
   * @param shouldApply whether the loader's custom colors should be used
   */
  @SuppressWarnings("deprecation")
  private void applyStatusBarColor(final boolean shouldApply) {
    // setStatusBarColor exists only from API 21, so older devices keep their status bar color.
    if (Build.VERSION.SDK_INT >= 21) {
      int colorToUse;
      if (shouldApply && useCustomColors && StoreSdk.getGrabStyles() != null && (StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0 || StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor() != 0)) {
        if (fullScreenLoader && StoreSdk.getGrabStyles().getActivityViewBackgroundColor() != 0) {
          colorToUse = StoreSdk.getGrabStyles().getActivityViewBackgroundColor();
        } else {
          colorToUse = StoreSdk.getGrabStyles().getGrabWebServiceModalActivityViewBackgroundColor();
        }
      } else if (StoreSdk.getGrabStyles() != null && StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor() != 0) {
        colorToUse = StoreSdk.getGrabStyles().getNavigationControllerBackgroundColor();
      } else {
        colorToUse = getContext().getResources().getColor(R.color.primaryColor_green);
      }
      // A zero color is never applied. Nothing happens before the dialog and its window exist.
      if (colorToUse != 0 && getDialog() != null && getDialog().getWindow() != null) {
        getDialog().getWindow().setStatusBarColor(colorToUse);
      }
    }
  }

  /**
   * Sets the message text bottom.
   *
   * @param messageText the new message text bottom (it could be a link)
   */
  public void setMessageTextBottom(CharSequence messageText) {
    // SPANNABLE plus LinkMovementMethod let links inside the text receive taps. A null text leaves
    // the field unchanged.
    this.messageTextBottom = messageText;
    if(getView()!=null){
      TextView messageTextField = (TextView) getView().findViewById(R.id.common_custom_progress_dialog_text_bottom);
      if(messageTextField!=null && messageText!=null){
        messageTextField.setText(messageText, TextView.BufferType.SPANNABLE);
        messageTextField.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }
}
