/*
 * Builds a table of 100 strings in the constructor by XOR-ing every character of the matching
 * codedpwds entry with 0x11; pwd() returns that table.
 */
package de.daltatra.client.boards.single;

// This class is used to hold the pwd's.
// They are encoded with a simple ^ encryption.
class GetPwd {

	String codedpwds[]={	
					"", "", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "", "",
					"", "", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					"", "", "", "", "",
					""};

	String pwd[]=new String[100];


	public GetPwd(Rotactical master) {
		// Indices 0..99 are read, so codedpwds must hold at least 100 entries.
		for(int i=0; i<100; i++)
			{
	 		StringBuffer sb=new StringBuffer(codedpwds[i]);
			for(int j=0;j<sb.length();j++)
				{
				char c= sb.charAt(j);
				c^=0x11;
				sb.setCharAt(j,c);	
				}
			pwd[i]=new String(sb);
			}
	}

	public String[] pwd() { return pwd;}
	
}
