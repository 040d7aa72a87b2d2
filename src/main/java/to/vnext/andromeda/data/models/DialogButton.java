/*
 * Pairs a numeric id with a text label for one button, with chained setters and Parcel support so
 * it can be carried inside a GuidedStep's button list.
 */
package to.vnext.andromeda.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogButton implements Parcelable {

    private Integer id;
    private String text;

    public DialogButton() { }

    public Integer getId() { return this.id; }
    /**
     * Setters return this so a button can be built in one chain, as GuidedStep.addButton does.
     */
    public DialogButton setId( Integer id ) {
        this.id = id;
        return this;
    }

    public String getText() { return this.text; }
    public DialogButton setText( String text ) {
        this.text = text;
        return this;
    }

    /**
     * Must read id, then text, matching the order writeToParcel writes them.
     */
    protected DialogButton( Parcel in ) {
        id = in.readInt();
        text = in.readString();
    }

    public static final Creator<DialogButton> CREATOR = new Creator<DialogButton>() {
        @Override
        public DialogButton createFromParcel( Parcel in ) {
            return new DialogButton( in );
        }

        @Override
        public DialogButton[] newArray( int size ) {
            return new DialogButton[ size ];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeInt( id );
        dest.writeString( text );
    }
}
