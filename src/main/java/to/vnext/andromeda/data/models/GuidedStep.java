/*
 * Describes one step with a title, body text and an ordered list of DialogButtons, and can be
 * passed between Android components as a Parcel. Buttons are appended through addButton or
 * replaced wholesale with setButtons. The whole list is written as a single value whose elements
 * are Parcelable themselves.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GuidedStep implements Parcelable {

    private String title;
    private String text;

    public String getTitle() { return title; }
    public GuidedStep setTitle( String title ) {
        this.title = title;
        return this;
    }

    public String getText() { return text; }
    public GuidedStep setText( String text ) {
        this.text = text;
        return this;
    }

    private List<DialogButton> buttons = new ArrayList<>();

    public GuidedStep() { }

    protected GuidedStep( Parcel in ) {
        title      = in.readString();
        text       = in.readString();
        // The list is read back with readValue, using DialogButton's class loader so each element
        // can be rebuilt; title, text and buttons are read in the order they are written.
        buttons    = ( List<DialogButton> ) in.readValue( DialogButton.class.getClassLoader() );
    }

    public static final Creator<GuidedStep> CREATOR = new Creator<GuidedStep>() {
        @Override
        public GuidedStep createFromParcel( Parcel in ) {
            return new GuidedStep( in );
        }

        @Override
        public GuidedStep[] newArray( int size ) {
            return new GuidedStep[size];
        }
    };

    public List<DialogButton> getButtons() { return this.buttons; }
    public GuidedStep setButtons( List<DialogButton> buttons ) {
        this.buttons = buttons;
        return this;
    }

    /**
     * Appends to whichever list is current, so after setButtons the button goes into the caller's
     * own list.
     */
    public GuidedStep addButton( Integer id, String text ) {
        DialogButton button = new DialogButton().setId( id ).setText( text );
        buttons.add( button );
        return this;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( title );
        dest.writeString( text );
        dest.writeValue( buttons );
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
