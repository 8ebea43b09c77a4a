package belsator.interbus.models;

import java.io.Serializable;

/**
 * A bus line of a company; a line with a schedule image is shown as that image.
 */
public class CompanyLine implements Serializable {
    public int id;
    public String name;
    public int idCompany;
    /**
     * Set once in the constructor and read only through hasScheduleImage().
     */
    private boolean hasScheduleImage;

    public CompanyLine(int id, String name, int idCompany, boolean hasScheduleImage) {
        this.id = id;
        this.name = name;
        this.idCompany = idCompany;
        this.hasScheduleImage = hasScheduleImage;
    }

    public boolean hasScheduleImage() {
        return hasScheduleImage;
    }

    @Override
    public String toString() {
        // The spinner rows show this text, so it must stay the bare name.
        return name;
    }
}
