/*
 * Gson-mapped record of one administered vaccine dose with read-only getters and no setters, so
 * its values come from deserialization. InfectionControlStatus reads its reconciliation and health
 * wallet flags to check and count vaccines.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Model for covid administered vaccine information.
 */
public class AdministeredVaccine implements Serializable {

    /**
     * Kept as raw text and parsed only when read through getAdministrationDate.
     */
    @SerializedName("AdministrationDate")
    private String administrationDate;

    /**
     * Separate from reconciled: hasReconcilableVaccines reads this flag, while
     * hasUnreconciledVaccines reads reconciled.
     */
    @SerializedName("CanBeReconciled")
    private boolean canBeReconciled;

    @SerializedName("DoseNumber")
    private int doseNumber;

    @SerializedName("GivenBy")
    private String givenBy;

    /**
     * countReconciledHealthWalletVaccines counts a dose only when this flag and reconciled are
     * both true.
     */
    @SerializedName("IsHealthWalletSupported")
    private boolean healthWalletSupported;

    @SerializedName("IsReconciled")
    private boolean reconciled;

    @SerializedName("Location")
    private String location;

    @SerializedName("LotNumber")
    private String lotNumber;

    @SerializedName("Manufacturer")
    private String manufacturer;

    @SerializedName("Name")
    private String name;

    @SerializedName("URI")
    private String uri;

    @SerializedName("HasPendingReconciliation")
    private boolean pendingReconciliation;

    @SerializedName("HasJustBeenAdded")
    private boolean justAdded;

    @SerializedName("HasJustBeenDiscarded")
    private boolean justDiscarded;

    public boolean getCanBeReconciled() {
        return canBeReconciled;
    }

    /**
     * Parses on every call instead of caching, so each call builds a new Date. A missing or
     * malformed string gives whatever DateUtil.parseDate returns for it.
     */
    public Date getAdministrationDate() {
        return DateUtil.parseDate(administrationDate);
    }

    public int getDoseNumber() {
        return doseNumber;
    }

    public String getGivenBy() {
        return givenBy;
    }

    public boolean isHealthWalletSupported() {
        return healthWalletSupported;
    }

    public boolean isReconciled() {
        return reconciled;
    }

    public String getLocation() {
        return location;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public boolean isJustAdded() {
        return justAdded;
    }

    public boolean isJustDiscarded() {
        return justDiscarded;
    }

    public boolean isPendingReconciliation() {
        return pendingReconciliation;
    }
}
