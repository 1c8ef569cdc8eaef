/*
 * Pulls answer records out of text printed by a dig-style DNS lookup. extractAnswerSection finds
 * the header line whose first two whitespace-separated tokens are ";;" and "ANSWERS:", then
 * collects the lines after it. extractAnswer builds on that section and, unless the query type is
 * "ANY", keeps only the value that follows each occurrence of the type. Both methods are static
 * and keep no state.
 */
package com.tallato.ipv6lib;

import java.io.IOException;
import java.util.regex.Pattern;

public class ParseDigResponse {

	public static String extractAnswerSection(String in) throws IOException
	{
		String answerSec = "";
		String newline_pattern = "\n";
		String whitespace_pattern = "\\s+";
		Pattern p1 = Pattern.compile(newline_pattern,Pattern.CASE_INSENSITIVE);
		Pattern p2 = Pattern.compile(whitespace_pattern,Pattern.CASE_INSENSITIVE);
		
		//split the command output into lines
		String [] lines = p1.split(in);
		for (int j=0;j<lines.length;j++)
		{
			//split the command output into tokens
			String [] tokens = p2.split(lines[j]);

			//look for the ";; ANSWERS:" header line
			if (tokens[0].matches(";;")&&tokens[1].matches("[A][N][S][W][E][R][S]:")) 
			{
				for (int q=j+1;q<lines.length;q++)
				{		
					// A blank line, or one starting with whitespace, splits to an empty first
					// token and ends the section, so only the first ANSWERS block is returned.
					if(p2.split(lines[q])[0].matches("")) {
						return answerSec;
					}

					answerSec = answerSec.concat(lines[q]+"\n");
				}
			}
		}
		// With no header, or a section running to the end of the input, this returns whatever was
		// gathered, possibly "".
		return answerSec;
	}
	
	public static String extractAnswer(String in, String qType) throws IOException
	{
		String answer = "";
		String answerSection = extractAnswerSection(in);
		
		if (!qType.equals("ANY"))
		{
			String newline_pattern = "\n";
			String whitespace_pattern = "\\s+";
			Pattern p1 = Pattern.compile(newline_pattern,Pattern.CASE_INSENSITIVE);
			Pattern p2 = Pattern.compile(whitespace_pattern,Pattern.CASE_INSENSITIVE);
			
			//split the specified answer section into lines
			String [] lines = p1.split(answerSection);

			for (int j=0;j<lines.length;j++)
			{
				//split the answer section line into tokens
				String [] tokens = p2.split(lines[j],5);

				for (int k=0;k<tokens.length;k++)
				{		
					// The type match is case-sensitive, so "a" does not match "A".
					if ((tokens[k]).equals(qType)) 
					{
						answer = answer.concat(tokens[k+1]+"\n");
					}
				}
			}
			// Each kept value ends with a newline.
			answerSection = answer;
		}
		return answerSection;	
	}

}
