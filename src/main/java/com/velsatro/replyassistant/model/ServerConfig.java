/*
 * Holds server settings (several URL strings, a push server host and port, and two integer tuning
 * values) and carries them between Android components as a Parcelable. writeToParcel writes the
 * ten fields in a fixed order, and the Parcel constructor reads them back in the same order
 * through CREATOR. The class is marked @ReflectModel, and its getters and setters act on the
 * public fields directly.
 */
package com.velsatro.replyassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velsatro.base.ReflectModel;

@ReflectModel
public class ServerConfig implements Parcelable {
    public String SERVER_URL;
    public String PUSH_SERVER_IP;
    public int PUSH_SERVER_PORT;
    public int PUSH_ALIVE_TICK;
    public int CHECK_TOKEN_RATIO;
    public String REPORT_URL;
    public String ATW_WS_URL;

    public String SENSOR_URL;
    public String LOG_BASE_URL;
    public String AI_TOOLS_URL;

    /**
     * The only constructor takes a Parcel and must read the fields in exactly the order
     * writeToParcel writes them. Adding or moving a field means changing both methods at the same
     * position, or every later field would be read as the wrong value or type.
     */
    public ServerConfig(Parcel in) {
        SERVER_URL = in.readString();
        PUSH_SERVER_IP = in.readString();
        PUSH_SERVER_PORT = in.readInt();
        PUSH_ALIVE_TICK = in.readInt();
        CHECK_TOKEN_RATIO = in.readInt();
        REPORT_URL = in.readString();
        ATW_WS_URL = in.readString();
        SENSOR_URL = in.readString();
        LOG_BASE_URL = in.readString();
        AI_TOOLS_URL = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public String getAI_TOOLS_URL() {
        return AI_TOOLS_URL;
    }

    public String getATW_WS_URL() {
        return ATW_WS_URL;
    }

    public int getCHECK_TOKEN_RATIO() {
        return CHECK_TOKEN_RATIO;
    }

    public String getLOG_BASE_URL() {
        return LOG_BASE_URL;
    }

    public int getPUSH_ALIVE_TICK() {
        return PUSH_ALIVE_TICK;
    }

    public String getPUSH_SERVER_IP() {
        return PUSH_SERVER_IP;
    }

    public int getPUSH_SERVER_PORT() {
        return PUSH_SERVER_PORT;
    }

    public String getREPORT_URL() {
        return REPORT_URL;
    }

    public String getSENSOR_URL() {
        return SENSOR_URL;
    }

    public String getSERVER_URL() {
        return SERVER_URL;
    }
    
    public ServerConfig setAI_TOOLS_URL(String value) {
        this.AI_TOOLS_URL = value;
        return this;
    }

    public ServerConfig setATW_WS_URL(String value) {
        this.ATW_WS_URL = value;
        return this;
    }

    /**
     * This setter, along with setPUSH_ALIVE_TICK and setSENSOR_URL, returns void unlike the
     * others, so these three cannot be chained.
     */
    public void setCHECK_TOKEN_RATIO(int value) {
        this.CHECK_TOKEN_RATIO = value;
    }

    public ServerConfig setLOG_BASE_URL(String value) {
        this.LOG_BASE_URL = value;
        return this;
    }

    public void setPUSH_ALIVE_TICK(int value) {
        this.PUSH_ALIVE_TICK = value;
    }

    public ServerConfig setPUSH_SERVER_IP(String value) {
        this.PUSH_SERVER_IP = value;
        return this;
    }

    public ServerConfig setPUSH_SERVER_PORT(int value) {
        this.PUSH_SERVER_PORT = value;
        return this;
    }

    public ServerConfig setREPORT_URL(String value) {
        this.REPORT_URL = value;
        return this;
    }

    public void setSENSOR_URL(String value) {
        this.SENSOR_URL = value;
    }

    public ServerConfig setSERVER_URL(String value) {
        this.SERVER_URL = value;
        return this;
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds an instance through the Parcel
     * constructor and creates typed arrays of the requested size.
     */
    public static final Creator<ServerConfig> CREATOR = new Creator<ServerConfig>() {
        @Override
        public ServerConfig createFromParcel(Parcel in) {
            return new ServerConfig(in);
        }

        @Override
        public ServerConfig[] newArray(int size) {
            return new ServerConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the contract the Parcel constructor depends on, with strings
        // and ints interleaved exactly as read.
        dest.writeString(SERVER_URL);
        dest.writeString(PUSH_SERVER_IP);
        dest.writeInt(PUSH_SERVER_PORT);
        dest.writeInt(PUSH_ALIVE_TICK);
        dest.writeInt(CHECK_TOKEN_RATIO);
        dest.writeString(REPORT_URL);
        dest.writeString(ATW_WS_URL);
        dest.writeString(SENSOR_URL);
        dest.writeString(LOG_BASE_URL);
        dest.writeString(AI_TOOLS_URL);
    }
}
