/*
 * Plain mutable record of one past search: the chosen company and bus line, each by id and by
 * name, plus the day type. The five-argument constructor leaves _id at 0, so the record gets an
 * identity only after setId. The empty constructor leaves every field at 0 or null for the setters
 * to fill. Unlike the other models, it is not Serializable.
 */
package belsator.interbus.models;

public class RecentSearches {

    /**
     * Neither constructor sets this; only setId assigns it.
     */
    private int _id;
    private int _id_company;
    private int _id_bus_line;
    private String _name_company;
    private String _name_bus_line;
    private int _id_day;

    public RecentSearches(){}

    public RecentSearches(int _id_company, int _id_bus_line , String _name_company, String _name_bus_line, int _id_day) {
        this._id_company = _id_company;
        this._id_bus_line = _id_bus_line;
        this._name_company = _name_company;
        this._name_bus_line = _name_bus_line;
        this._id_day = _id_day;
    }

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public int getIdCompany() {
        return _id_company;
    }

    public void setIdCompany(int _id_company) {
        this._id_company = _id_company;
    }

    public int getIdBusLine() {
        return _id_bus_line;
    }

    public void setIdBusLine(int _id_bus_line) {
        this._id_bus_line = _id_bus_line;
    }

    public String getNameCompany() {
        return _name_company;
    }

    public void setNameCompany(String _name_company) {
        this._name_company = _name_company;
    }

    public String getNameBusLine() {
        return _name_bus_line;
    }

    public void setNameBusLine(String _name_bus_line) {
        this._name_bus_line = _name_bus_line;
    }

    public int getIdDay() {
        return _id_day;
    }

    public void setIdDay(int _id_day) {
        this._id_day = _id_day;
    }

    /**
     * Lists every field and quotes the two names, so a null name prints as null inside quotes.
     */
    @Override
    public String toString() {
        return "RecentSearches{" +
                "_id=" + _id +
                ", _id_company=" + _id_company +
                ", _id_bus_line=" + _id_bus_line +
                ", _name_company='" + _name_company + '\'' +
                ", _name_bus_line='" + _name_bus_line + '\'' +
                ", _id_day=" + _id_day +
                '}';
    }
}
