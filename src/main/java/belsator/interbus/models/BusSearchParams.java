/*
 * Gathers the choices of one bus search into a Serializable holder: the company, its line, the day
 * type, an optional departure and the direction. It has only default construction and setters, so
 * unset object fields stay null and unset ints stay 0, and readers must handle both.
 */
package belsator.interbus.models;

import java.io.Serializable;

public class BusSearchParams implements Serializable{

    private Company company;
    private CompanyLine companyLine;
    private int typeOfDay;
    private BusLineFrequency busLineFrequency;
    /**
     * This is an int, unlike the boolean in BusLineFrequency, and the class adds no conversion
     * between them.
     */
    private int isReturning;

    //getters and setters
    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public CompanyLine getCompanyLine() {
        return companyLine;
    }

    public void setCompanyLine(CompanyLine companyLine) {
        this.companyLine = companyLine;
    }

    public int getTypeOfDay() {
        return typeOfDay;
    }

    public void setTypeOfDay(int typeOfDay) {
        this.typeOfDay = typeOfDay;
    }

    public BusLineFrequency getBusLineFrequency() {
        return busLineFrequency;
    }

    public void setBusLineFrequency(BusLineFrequency busLineFrequency) {
        this.busLineFrequency = busLineFrequency;
    }

    public int getIsReturning() {
        return isReturning;
    }

    public void setIsReturning(int isReturning) {
        this.isReturning = isReturning;
    }
}
