/*
 * Shows one page of a four-page about screen, chosen by the "detailPosition" argument. Each page
 * fills a title, a text, a foreground image and a background image from resources. Only page 3
 * shows a finish button. Its clicks go through onClick to the ItemClickListener, which the host
 * must register with setListener.
 */
package app.ui.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsanix.sky.cursus.R;
import com.welsanix.sky.grabsdk.StyledTextView;

public class AboutFragment
  extends Fragment
  implements View.OnClickListener
{
  public ImageView backgroundImage;
  
  public StyledTextView detailsView;
  
  /**
   * Page index. It stays 0 unless the arguments carry detailPosition, and any value other than 1,
   * 2 or 3 shows the page-0 content.
   */
  public int detailPosition = 0;
  
  public StyledTextView finishButton;
  
  public ImageView foregroundImage;
  
  public AboutFragment.ItemClickListener listener;
  
  public StyledTextView titleView;
  
  public AboutFragment() {}
  
  public AboutFragment.ItemClickListener getListener()
  {
    return listener;
  }
  
  @Override
  public void onClick(View view)
  {
    // Clicks that arrive before setListener is called are dropped.
    if (listener != null) {
      listener.itemClicked(view);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.about_grab_fragment_view, container, false);
    backgroundImage = ((ImageView)view.findViewById(R.id.backgroundImage));
    foregroundImage = ((ImageView)view.findViewById(R.id.foregroundImage));
    titleView = ((StyledTextView)view.findViewById(R.id.titleHeader));
    detailsView = ((StyledTextView)view.findViewById(R.id.textDetails));
    finishButton = ((StyledTextView)view.findViewById(R.id.finishButton));
    Bundle arguments = getArguments();
    // Arguments are read only here, so they must be set before the view is created.
    if ((arguments != null) && (arguments.containsKey("detailPosition"))) {
      detailPosition = arguments.getInt("detailPosition");
    }
    int position = detailPosition;
    // Values 1, 2 and 3 each have their own branch and everything else falls to page 0; for
    // example, detailPosition 5 shows page 0.
    if (position != 1)
    {
      if (position != 2)
      {
        if (position != 3)
        {
          // 8 is View.GONE, so the button takes no space on this page.
          finishButton.setVisibility(8);
          detailsView.setText(R.string.about_grab_0_text);
          titleView.setText(R.string.about_grab_0_header);
          foregroundImage.setImageResource(R.drawable.about_android_1);
          backgroundImage.setImageResource(R.drawable.about_bg_airplanes);
        }
        else
        {
          // Only the last page shows the finish button
          finishButton.setVisibility(0);
          // Only this branch registers the fragment as click handler, so no other page can send a
          // click to the listener.
          finishButton.setOnClickListener(this);
          detailsView.setText(R.string.about_grab_3_text);
          titleView.setText(R.string.about_grab_3_header);
          foregroundImage.setImageResource(R.drawable.about_android_4);
          backgroundImage.setImageResource(R.drawable.about_bg_crowd);
        }
      }
      else
      {
        finishButton.setVisibility(8);
        detailsView.setText(R.string.about_grab_2_text);
        titleView.setText(R.string.about_grab_2_header);
        foregroundImage.setImageResource(R.drawable.about_android_3);
        backgroundImage.setImageResource(R.drawable.about_bg_map);
      }
    }
    else
    {
      finishButton.setVisibility(8);
      detailsView.setText(R.string.about_grab_1_text);
      titleView.setText(R.string.about_grab_1_header);
      foregroundImage.setImageResource(R.drawable.about_android_2);
      backgroundImage.setImageResource(R.drawable.about_bg_cc);
    }
    return view;
  }
  
  public void setListener(AboutFragment.ItemClickListener itemClickListener)
  {
    listener = itemClickListener;
  }
  
  /**
   * Implemented by the host to react to the finish button. It receives the clicked view.
   */
  public interface ItemClickListener
  {
    void itemClicked(View view);
  }
}
