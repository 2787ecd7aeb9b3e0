/*
 * Carries a game role's id, name and server name between components as a Parcelable. CREATOR
 * rebuilds a role through the Parcel constructor, which reads back the three strings that
 * writeToParcel writes, in the same order.
 */
package com.torrora.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 角色信息: the game role that pays, handed on unchanged to the game's service.
 */
public class QGRoleInfo implements Parcelable {
    private String roleId;
    private String roleName;
    private String serverName;

    public QGRoleInfo() {
    }

    /**
     * Reads in writeToParcel's order (roleId, roleName, serverName); reordering either side swaps
     * the values.
     */
    protected QGRoleInfo(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        serverName = in.readString();
    }

    public static final Creator<QGRoleInfo> CREATOR = new Creator<QGRoleInfo>() {
        @Override
        public QGRoleInfo createFromParcel(Parcel in) {
            return new QGRoleInfo(in);
        }

        @Override
        public QGRoleInfo[] newArray(int size) {
            return new QGRoleInfo[size];
        }
    };

    /**
     * The class has setters and no getters, so the values leave the object only through
     * writeToParcel.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(serverName);
    }
}
