/*
 * Holds the copay for an appointment: the amount owed and the amounts paid, prepaid and
 * discounted. It also keeps flags for asking the patient, enabling payment, authorization and paid
 * status, plus optional autopay details. parseFromXml reads these from XML, and writeToParcel and
 * the Parcel constructor carry them across Android components in one matching order. Money values
 * are BigDecimal and stay null when the XML omits them or holds text that is not a number.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.JsonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Copay implements IParcelable {
    private BigDecimal amount;
    private boolean askPatient;
    private boolean enablePayment;
    private boolean authorized;
    private boolean isPaid;
    private BigDecimal amountPaid;
    private BigDecimal prepayAmount;
    private BigDecimal amountDiscountedRaw;
    private VisitAutoPay visitAutoPay;

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getAmountDiscountedRaw() {
        return amountDiscountedRaw;
    }

    public BigDecimal getAmountPaid() {
        return amountPaid;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public BigDecimal getPrepayAmount() {
        return prepayAmount;
    }

    public VisitAutoPay getVisitAutoPay() {
        return visitAutoPay;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isEnablePayment() {
        return enablePayment;
    }

    /**
     * Sets the copay amount.
     *
     * @param newAmount Amount to set.
     */
    public void setAmount(BigDecimal newAmount) {
        this.amount = newAmount;
    }

    public void setAmountDiscountedRaw(BigDecimal value) {
        amountDiscountedRaw = value;
    }

    public void setAmountPaid(BigDecimal value) {
        amountPaid = value;
    }

    public void setAskPatient(boolean flag) {
        askPatient = flag;
    }

    public void setAuthorized(boolean flag) {
        authorized = flag;
    }

    public void setEnablePayment(boolean flag) {
        enablePayment = flag;
    }

    public void setPaid(Boolean flag) {
        isPaid = flag;
    }

    public void setPrepayAmount(BigDecimal value) {
        prepayAmount = value;
    }

    public void setVisitAutoPay(VisitAutoPay autopay) {
        this.visitAutoPay = autopay;
    }

    /**
     * Instantiates a Copay object from Xml.
     *
     * @param xpp        The xml to parse.
     * @param endTagName The name of the end tag
     */
    @Override
    public void parseFromXml(XmlPullParser xpp, String endTagName) throws XmlPullParserException, IOException {
        int eventType;
        eventType = xpp.next();
        while (JsonUtil.shouldContinueParsing(xpp, eventType, endTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Lower-casing the tag with Locale.US makes the comparisons below case-insensitive
                // regardless of device locale.
                String tagName = JsonUtil.getTagName(xpp).toLowerCase(Locale.US);
                if (tagName.equals("amount")) {
                    try {
                        // Text that is not a valid number throws NumberFormatException, which is
                        // swallowed, so amount keeps its previous value (null on a fresh Copay).
                        // The text "12.50" becomes a BigDecimal with scale 2.
                        setAmount(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                    }
                } else if (tagName.equals("askpatient")) {
                    // Any text other than "true", ignoring case, sets the flag to false.
                    setAskPatient(Boolean.valueOf(xpp.nextText()));
                } else if (tagName.equals("enablepayment")) {
                    setEnablePayment(Boolean.valueOf(xpp.nextText()));
                } else if (tagName.equals("authorized")) {
                    setAuthorized(Boolean.valueOf(xpp.nextText()));
                } else if (tagName.equals("ispaid")) {
                    setPaid(Boolean.valueOf(xpp.nextText()));
                } else if (tagName.equals("amountpaid")) {
                    try {
                        setAmountPaid(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                    }
                } else if (tagName.equals("prepayamount")) {
                    try {
                        setPrepayAmount(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                    }
                } else if (tagName.equals("amountdiscountedraw")) {
                    try {
                        setAmountDiscountedRaw(new BigDecimal(xpp.nextText()));
                    } catch (NumberFormatException e) {
                    }
                } else if (tagName.equals("visitautopay")) {
                    // This break, and the one after the child parse below, leave the whole while
                    // loop. Parsing of the copay therefore ends at the VisitAutoPay element, and
                    // any later sibling tags are not read. An empty element leaves visitAutoPay
                    // unchanged.
                    if (JsonUtil.isEmptyElement(xpp)) { // avoid calling the constructor if there is nothing to parse
                        break;
                    }
                    visitAutoPay = new VisitAutoPay();
                    // The end tag passed down is VisitAutoPay, so the child parser stops at this
                    // element's close.
                    visitAutoPay.parseFromXml(xpp, "VisitAutoPay");
                    setVisitAutoPay(visitAutoPay);
                    break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Creates a Creator for Copay objects for reading/writing to/from
     * Parcels.
     */
    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay(in);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };

    /**
     * Default constructor.
     */
    public Copay() {

    }

    /**
     * Constructor for use by the Creator interface.
     *
     * @param in The parcel containing the Copay state details.
     */
    public Copay(Parcel in) {
        // The layout is: askPatient, enablePayment, authorized and a flag marking a null amount;
        // then amount as text only when non-null; then visitAutoPay, isPaid as a byte, and three
        // serialized amounts. Reads must follow this order exactly.
        boolean[] wrapper = new boolean[4];
        in.readBooleanArray(wrapper);
        setAskPatient(wrapper[0]);
        setEnablePayment(wrapper[1]);
        setAuthorized(wrapper[2]);
        if (wrapper[3]) {  // amount was null when written
            setAmount(null);
        } else {
            // Rebuilt from its toString text, so the scale survives: "12.50" comes back as 12.50,
            // not 12.5.
            setAmount(new BigDecimal(in.readString()));
        }
        this.visitAutoPay = in.readParcelable(VisitAutoPay.class.getClassLoader());
        // Any nonzero byte counts as paid; the writer uses 1 and 0.
        setPaid(in.readByte() != 0);
        setAmountPaid((BigDecimal) in.readSerializable());
        setPrepayAmount((BigDecimal) in.readSerializable());
        setAmountDiscountedRaw((BigDecimal) in.readSerializable());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The fourth flag records amount == null. Without it, the reader could not tell whether
        // the next value is the amount string or the visitAutoPay entry.
        out.writeBooleanArray(new boolean[]{askPatient, enablePayment, authorized, amount == null});
        if (amount != null) {
            out.writeString(amount.toString());
        }
        out.writeParcelable(visitAutoPay, flags);
        out.writeByte((byte) (isPaid ? 1 : 0));
        // writeSerializable accepts null, so these three amounts need no separate null flag.
        out.writeSerializable(amountPaid);
        out.writeSerializable(prepayAmount);
        out.writeSerializable(amountDiscountedRaw);
    }
}
