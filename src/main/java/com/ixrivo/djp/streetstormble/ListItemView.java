/*
 * Row view built from the listitem layout. The constructor inflates the layout into this
 * LinearLayout, fills the icon and first three texts from a DeviceListItem, and sets visibility
 * for the download button, progress bar and fourth text from slots 5, 3 and 4. Later reuse goes
 * through setText and setIcon, which change only the icon and the first three texts.
 */
package com.ixrivo.djp.streetstormble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListItemView extends LinearLayout
{
    private TextView fourthText;
    private TextView firstText;
    private ImageButton downloadButton;
    private ProgressBar progressBar;
    private TextView secondText;
    private TextView thirdText;
    private ImageView icon;

    public ListItemView(Context paramContext, DeviceListItem paramDeviceListItem)
    {
        super(paramContext);

        ((LayoutInflater)paramContext.getSystemService("layout_inflater")).inflate(R.layout.listitem, this, true);
        // Inflating with attachToRoot true makes this view the parent, so the child ids below are
        // found on it.
        this.icon = ((ImageView)findViewById(R.id.iconItem));
        this.icon.setImageDrawable(paramDeviceListItem.getIcon());
        this.firstText = ((TextView)findViewById(R.id.dataItem01));
        this.firstText.setText(paramDeviceListItem.getText(0));
        this.secondText = ((TextView)findViewById(R.id.dataItem02));
        this.secondText.setText(paramDeviceListItem.getText(1));
        this.thirdText = ((TextView)findViewById(R.id.dataItem03));
        this.thirdText.setText(paramDeviceListItem.getText(2));
        this.downloadButton = ((ImageButton) findViewById(R.id.btn_downloads));
        // Slot 5 controls the button, slot 3 the progress bar and slot 4 the fourth text. Each is
        // hidden with INVISIBLE, so it still takes up its space.
        if (paramDeviceListItem.getText(5) == "null" ) {
            downloadButton.setVisibility(View.INVISIBLE);
        }else{
            downloadButton.setVisibility(View.VISIBLE);
        }
        this.progressBar = ((ProgressBar) findViewById(R.id.progressbars));
        if (paramDeviceListItem.getText(3) == "null" ) {
           progressBar.setVisibility(View.INVISIBLE);
        }else{
           progressBar.setVisibility(View.VISIBLE);
        }
        // The fourth text only gets visibility from the item, never its text.
        this.fourthText = ((TextView)findViewById(R.id.dataItem04));
            if (paramDeviceListItem.getText(4) == "null" ) {
                fourthText.setVisibility(View.INVISIBLE);
            }else{
                fourthText.setVisibility(View.VISIBLE);
            }
    }

    public void setText(int paramInt, String paramString)
    {
        if (paramInt == 0)
        {
            this.firstText.setText(paramString);
            return;
        }
        if (paramInt == 1)
        {
            this.secondText.setText(paramString);
            return;
        }
        if (paramInt == 2)
        {
            this.thirdText.setText(paramString);
            return;
        }
        // Only indexes 0, 1 and 2 are accepted; any other index, including a negative one, throws
        // IllegalArgumentException.
        throw new IllegalArgumentException();
    }

    public void setIcon(Drawable paramDrawable)
    {
        this.icon.setImageDrawable(paramDrawable);
    }
}
