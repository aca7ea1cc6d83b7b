/*
 * Groups a list of competitions under a sport name; the list starts empty, and
 * setCompetitionArrayList stores the caller's list reference in its place.
 */
package co.melvono.yalla.model;

import java.util.ArrayList;

public class Sport {
    public String name;


    private ArrayList<Competition> competitionArrayList = new ArrayList<>();

    public Sport() {

    }

    public Sport(String name) {
        this.name = name;
    }


    public ArrayList<Competition> getCompetitionArrayList() {
        return competitionArrayList;
    }

    public void setCompetitionArrayList(ArrayList<Competition> competitionArrayList) {
        this.competitionArrayList = competitionArrayList;
    }
}
