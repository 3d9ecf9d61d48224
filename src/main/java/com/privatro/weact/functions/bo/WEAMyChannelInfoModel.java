/*
 * Describes one channel row in a channel list and lets it travel between Android components as a
 * Parcelable. The three constructors fill the same fields, with the shorter ones defaulting pid to
 * 0 and leaving updatedTime null. Every constructor starts the item unselected. copy and the
 * CREATOR both rebuild through the full constructor and then restore bSelected. writeToParcel and
 * createFromParcel must read and write fields in the same order.
 */
package com.privatro.weact.functions.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.privatro.weact.utils.StringUtils;

public class WEAMyChannelInfoModel implements Parcelable
{
	private String displayName;
	private long pid;
	private int seq;
	private String updatedTime;
	private String parentName;
	/**
	 * Filled from the constructor argument named myChannelFixed.
	 */
	private boolean bRemovable;
	private boolean bInMyChannel;
	private boolean bSelected;

	/**
	 * Row kind, defaulting to 110 when the five-argument constructor is used.
	 */
	private int rowType;
	
	/**
	 * Shortest form: pid becomes 0, updatedTime stays null and rowType is fixed at 110.
	 */
	public WEAMyChannelInfoModel(String name, String parentPinYinName,
			int sequence, boolean myChannelFixed, boolean isMyChannelPartItem)
	{
		this.displayName = name;
		this.parentName = parentPinYinName;
		this.seq = sequence;
		this.bRemovable = myChannelFixed;
		this.pid = 0L;
		this.bInMyChannel = isMyChannelPartItem;
		this.rowType = 110;
		this.bSelected = false;
	}
	
	/**
	 * Same as the shortest form, except that the caller chooses rowType.
	 */
	public WEAMyChannelInfoModel(String name, String parentPinYinName,
			int sequence, boolean myChannelFixed, boolean isMyChannelPartItem,
			int rowType)
	{
		this.displayName = name;
		this.parentName = parentPinYinName;
		this.seq = sequence;
		this.bRemovable = myChannelFixed;
		this.pid = 0L;
		this.bInMyChannel = isMyChannelPartItem;
		this.rowType = rowType;
		this.bSelected = false;
	}
	
	/**
	 * The only constructor that sets pid and updatedTime. copy and createFromParcel use it to
	 * restore every stored field except bSelected.
	 */
	public WEAMyChannelInfoModel(long pid, String updatedTime, String name, String parentPinYinName,
			int sequence, boolean myChannelFixed, boolean isMyChannelPartItem,
			int rowType)
	{
		this.displayName = name;
		this.parentName = parentPinYinName;
		this.seq = sequence;
		this.bRemovable = myChannelFixed;
		this.pid = pid;
		this.updatedTime = updatedTime;
		this.bInMyChannel = isMyChannelPartItem;
		this.rowType = rowType;
		this.bSelected = false;
	}
	
	/**
	 * Returns a new instance whose fields reference the same String objects. Calling a setter on
	 * the copy afterwards does not change this instance.
	 */
	public WEAMyChannelInfoModel copy()
	{
		WEAMyChannelInfoModel other = new WEAMyChannelInfoModel(this.pid, this.updatedTime, this.displayName, this.parentName,
												this.seq, this.bRemovable, this.bInMyChannel, this.rowType);
		// bSelected is not a constructor argument, so without this line the copy would always come
		// out unselected.
		other.bSelected = this.bSelected;
		
		return other;
	}
	
	/**
	 * Builds parent/display when parentName passes StringUtils.isNotNull and differs from
	 * displayName. For example, "Sports" and "Football" give "Sports/Football", while a missing
	 * parent or "Football"/"Football" gives "Football". A null displayName is concatenated as the
	 * text "null".
	 */
	public String genFilterName()
	{
		String filterName;
		// The equality check keeps a top-level channel, whose parent name equals its own, from
		// becoming "X/X".
		if (StringUtils.isNotNull(parentName) && !parentName.equals(displayName))
		{
			filterName = parentName + "/" + displayName;
		}
		else
		{
			filterName = displayName;
		}
		
		return filterName;
	}
	
	public boolean isbRemovable()
	{
		return bRemovable;
	}

	public void setbRemovable(boolean bRemovable)
	{
		this.bRemovable = bRemovable;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public long getPid()
	{
		return pid;
	}
	
	public void setPid(long pid)
	{
		this.pid = pid;
	}

	public int getSeq()
	{
		return seq;
	}
	
	public void setSeq(int seq)
	{
		this.seq = seq;
	}
	
	public String getUpdatedTime()
	{
		return updatedTime;
	}
	
	public void setUpdatedTime(String updatedTime)
	{
		this.updatedTime = updatedTime;
	}
	
	public String getParentName()
	{
		return parentName;
	}
	
	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}
	
	public boolean isInMyChannel()
	{
		return bInMyChannel;
	}
	
	public void setInMyChannel(boolean bInMyChannel)
	{
		this.bInMyChannel = bInMyChannel;
	}

	public boolean isSelected()
	{
		return bSelected;
	}

	public void setSelected(boolean bSelected)
	{
		this.bSelected = bSelected;
	}

	public int getRowType()
	{
		return rowType;
	}

	public void setRowType(int rowType)
	{
		this.rowType = rowType;
	}

	@Override
	public int describeContents()
	{
		// Returns 0 because the parcel carries no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order is pid, seq, the three strings, the three flags, then rowType;
		// createFromParcel reads them back in exactly this order.
		dest.writeLong(pid);
		dest.writeInt(seq);
		dest.writeString(displayName);
		dest.writeString(parentName);
		dest.writeString(updatedTime);
		// Each boolean is written as a single byte, 1 or 0.
		dest.writeByte((byte)(bRemovable ? 1 : 0));
		dest.writeByte((byte)(bInMyChannel ? 1 : 0));
		dest.writeByte((byte)(bSelected ? 1 : 0));
		dest.writeInt(rowType);
	}
	
	public static final Parcelable.Creator<WEAMyChannelInfoModel> CREATOR = new Parcelable.Creator<WEAMyChannelInfoModel>()
	{
		@Override
		public WEAMyChannelInfoModel createFromParcel(Parcel source)
		{
			long pid = source.readLong();
			int seq = source.readInt();
			String name = source.readString();
			String parentName = source.readString();
			String updateTime = source.readString();
			// Any byte greater than 0 reads back as true.
			boolean bRemovable = source.readByte() > 0;
			boolean bInMyChannel = source.readByte() > 0;
			boolean bSelected = source.readByte() > 0;
			int rowType = source.readInt();
			
			// The constructor's argument order differs from the parcel order: updatedTime comes
			// second, and seq comes after the names.
			WEAMyChannelInfoModel weaMyChannelInfoModel = new WEAMyChannelInfoModel(pid, updateTime, name, parentName, seq, bRemovable, bInMyChannel, rowType);
			// The selection flag is restored after construction, because the constructor always
			// sets it to false.
			weaMyChannelInfoModel.setSelected(bSelected);
			
			return weaMyChannelInfoModel;
		}
		
		@Override
		public WEAMyChannelInfoModel[] newArray(int size)
		{
			return new WEAMyChannelInfoModel[size];
		}
	};
}
