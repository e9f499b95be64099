package de.daltatra.client.vampire;

/**
 * One user as the Vampire client knows him from user lists, channel who lines and user info:
 * name (current nick), nameId (account), title, tech, language, picture and the friend, mute and
 * puppet marks.
 */
public class VampireUser
{
	private String name;
	private String nameId;
	private String title;
	private String tech;
	private String language;
	private String gender = "";
	private String picture;
	private int level;
	private boolean friends;
	private boolean mute;
	private boolean puppet;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getNameId()
	{
		return nameId;
	}

	public void setNameId(String nameId)
	{
		this.nameId = nameId;
	}

	/**
	 * The name commands address: a puppet as "Puppet name", as TellFrame routes it.
	 */
	public String getPName()
	{
		return puppet ? "Puppet " + name : name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTech()
	{
		return tech;
	}

	public void setTech(String tech)
	{
		this.tech = tech;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	/**
	 * The first of several languages, e.g. "de" for "de,en".
	 */
	public String getPrimaryLanguage()
	{
		if (language == null)
			return null;
		int pos = 0;
		while (pos < language.length() && Character.isLetter(language.charAt(pos)))
			pos++;
		return pos > 0 ? language.substring(0, pos) : language;
	}

	public String getGender()
	{
		return gender;
	}

	public int getLevel()
	{
		return level;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	public boolean isFriends()
	{
		return friends;
	}

	public void setFriends(boolean friends)
	{
		this.friends = friends;
	}

	public boolean isMute()
	{
		return mute;
	}

	public void setMute(boolean mute)
	{
		this.mute = mute;
	}

	public boolean isPuppet()
	{
		return puppet;
	}

	public void setPuppet(boolean puppet)
	{
		this.puppet = puppet;
	}

	public String toString()
	{
		return name;
	}
}
