/*
 * A GPS point holding longitude and latitude as floats and altitude as an int.
 */
package com.norbelor.TypeS.Backup_Dashcam;

public class gps implements Itemcarface{
    public float m_Longitude,m_Latitude;
    public int altitude;
    /**
     * The arguments are stored as given, with no range checks.
     */
    public gps(float longitude, float Latitude, int altitude){
        this.m_Longitude = longitude;
        this.m_Latitude = Latitude;
        this.altitude = altitude;
    }
    @Override
    public int isSection() {
        return 0;
    }
}
