/*
 * Loads test data from text files: space-separated float vectors, one string per line, or
 * TREC-style web documents cleaned of HTML into plain lowercase words. Every reader goes through
 * readLinesFromFile, and the TREC readers pass each document through one regex cleanup chain
 * before wrapping it in StringData with the caller's maxLen. It also builds one initialized
 * Distance per object by reflection, and deletes a fixed set of data files between runs.
 */
package test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import neustore.base.FloatArrayData;
import neustore.base.StringData;

import welbedex.distance.Distance;

public class TestUtil {

	/**
	 * Each line becomes one FloatArrayData; "1.5 2 3" gives three values. Fields are split on
	 * single spaces, so a double space or an empty line yields an empty field, and
	 * Float.parseFloat then throws NumberFormatException.
	 */
	public static List<FloatArrayData> readFloatDataFromFile(String fileName) throws IOException {
		List<FloatArrayData> result = new ArrayList<FloatArrayData>();
		List<String> lines = readLinesFromFile(fileName);
		for (String line : lines) {
			final String[] fields = line.split(" ");
			float[] values = new float[fields.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.parseFloat(fields[i]);
			}
			FloatArrayData data = new FloatArrayData(values);
			result.add(data);
			// Every vector is checked against the first one read, so a line whose field count
			// differs stops the whole load with an IOException.
			if (result.get(0).size() != data.size())
				throw new IOException("Invalid size: " + line);
		}
		return result;
	}
	
	public static List<StringData> readStringDataFromFile(String fileName, int maxLen) throws IOException {
		List<StringData> result = new ArrayList<StringData>();
		List<String> lines = readLinesFromFile(fileName);
		for (String line : lines) {
			result.add(new StringData(maxLen, line));
		}
		return result;
	}

	/**
	 * The output file is overwritten, not appended. Each file in the directory is printed with its
	 * document count. Every cleaned document goes on its own CRLF-terminated line, which works
	 * because cleanup has already turned newlines into spaces.
	 */
	public static void extractTrecDataFromFiles(String dirName,	int maxLen, String outFile) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile, false));
		try {
			for (File file : new File(dirName).listFiles()) {
				List<StringData> content = readTrecDataFromFile(file.getPath(), maxLen);
				System.out.println(file.getName() + "\t" + content.size());
				
				for (StringData stringData : content) {
					writer.write(stringData.value());
					writer.write("\r\n");
				}
			}
		} finally {
			// Closing in finally releases the file even when reading a document fails partway.
			writer.close();		
		}
	}	
	
	public static List<StringData> readTrecDataFromFiles(String dirName, int maxLen) throws IOException {
		List<StringData> result = new ArrayList<StringData>();
		for (File file : new File(dirName).listFiles()) {
			result.addAll(readTrecDataFromFile(file.getPath(), maxLen));
		}
		return result;
	}
	
	/**
	 * Lines are buffered until a "</DOCHDR>" line and then discarded, so header text is dropped;
	 * the buffer is cleared only at that marker. Each "</DOC>" line cleans the buffered body and
	 * emits it as one StringData.
	 */
	public static List<StringData> readTrecDataFromFile(String fileName, int maxLen) throws IOException {
		List<StringData> result = new ArrayList<StringData>();
		List<String> lines = readLinesFromFile(fileName);

		StringBuffer sb = new StringBuffer();
		for (String line : lines) {
			if ("</DOCHDR>".equals(line)) {					
				sb = new StringBuffer();				
			} else if ("</DOC>".equals(line)) {					

				// Clean up...
				String content = sb.toString();					

				// Newlines become spaces first because ".*?" does not cross line breaks, so a tag
				// or comment split over lines would otherwise survive. Lowercasing also lets the
				// script pattern match upper-case tags. For example, "<B>Hi&nbsp;There!</B>"
				// becomes "hi there" after the later steps.
				content = content.replaceAll("\n", " ");
				content = content.toLowerCase();
				
				// Remove content in SCRIPT tags...
				content = content.replaceAll("<script.*?/script>", " ");
				
				// Remove comments...
				content = content.replaceAll("<!--.*?-->", " ");
				
				// Remove HTML tags...
				content = content.replaceAll("<.*?>", " ");
				
				// Remove HTML entities...
				content = content.replaceAll("&.{1,6};", " ");
				
				// Collapse runs of non-alphanumeric characters...
				content = content.replaceAll("[^a-z0-9]+", " ");
						
				// Trim leading and trailing spaces...
				content = content.trim();						
				
				// Truncate long strings...
				if (content.length() > maxLen) {
					// Content at exactly maxLen is kept whole. Longer content is cut to its first
					// maxLen characters, and documents left empty by cleanup are not added.
					content = content.substring(0, maxLen);
				}  else if (content.length() == 0) {
					// Skip empty docs...
					continue;
				}
				
				
				result.add(new StringData(maxLen, content));
			} else {
				// Collect document lines...
				sb.append(line);
				sb.append("\n");
			}
		}
		
		return result;
	}   

	/**
	 * The whole file is held in memory. readLine strips line terminators, so the TREC markers
	 * compare equal only when a line holds nothing else.
	 */
	public static List<String> readLinesFromFile(String fileName)
			throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		List<String> result = new ArrayList<String>();
		try {
			for (String line; (line = br.readLine()) != null;) {
				result.add(line);
			}
		} finally {
			br.close();
		}
		return result;
	}
	
	/**
	 * File.delete returns false for missing files, so absent paths are passed over quietly. The
	 * loop covers the numbered pivot files for indexes 0 through 44999.
	 */
	public static void deleteFiles() {
		new File("data/test").delete();
		new File("data/pivots.hashmap").delete();
		new File("data/pivot.keys").delete();
		for (int i = 0; i < 45000; i++) {
			new File("data/pivotIntKey[value="+i+"].HeapFile").delete();
			new File("data/pivotIntKey[value="+i+"].BTree").delete();
			new File("data/test_pivot"+i).delete();
		}
	}

	/**
	 * Each object gets a new Distance from the class's no-argument constructor, initialized with
	 * that object, and the result keeps the input order.
	 */
	public static <T> List<Distance<T>> createDistances(List<T> objects, Class<? extends Distance<T>> clazz) throws InstantiationException, IllegalAccessException {
		List<Distance<T>> result = new ArrayList<Distance<T>>();
		for (T object : objects) {
			Distance<T> distance = clazz.newInstance();
			distance.initialize(object);
			result.add(distance);
		}
		return result;
	}	
	
	/**
	 * Runs the same cleanup chain on an embedded page sample, printing it before and after, so the
	 * regex steps can be checked by eye; the newline replacement is left out here.
	 */
	public static void _main(String[] args) {
		String content = "secretary of state disclaimer <!-- function mm_swapimgrestore() { //v3.0 var i,x,a=document.mm_sr; for(i=0;a&&i<a.length&&(x=a[i])&&x.osrc;i++) x.src=x.osrc; } function mm_preloadimages() { //v3.0 var d=document; if(d.images){ if(!d.mm_p) d.mm_p=new array(); var i,j=d.mm_p.length,a=mm_preloadimages.arguments; for(i=0; i<a.length; i++) if (a[i].indexof(\"#\")!=0){ d.mm_p[j]=new image; d.mm_p[j++].src=a[i];}} } function mm_findobj(n, d) { //v4.0 var p,i,x; if(!d) d=document; if((p=n.indexof(\"?\"))>0&&parent.frames.length) { d=parent.frames[n.substring(p+1)].document; n=n.substring(0,p);} if(!(x=d[n])&&d.all) x=d.all[n]; for (i=0;!x&&i<d.forms.length;i++) x=d.forms[i][n]; for(i=0;!x&&d.layers&&i<d.layers.length;i++) x=mm_findobj(n,d.layers[i].document); if(!x && document.getelementbyid) x=document.getelementbyid(n); return x; } function mm_swapimage() { //v3.0 var i,j=0,x,a=mm_swapimage.arguments; document.mm_sr=new array; for(i=0;i<(a.length-2);i+=3) if ((x=mm_findobj(a[i]))!=null){document.mm_sr[j++]=x; if(!x.osrc) x.osrc=x.src; x.src=a[i+2];} } //--> search &nbsp;&nbsp;|&nbsp;&nbsp; site index &nbsp;&nbsp;|&nbsp;&nbsp; help &nbsp;&nbsp;|&nbsp;&nbsp; contacts&nbsp;&nbsp; |&nbsp;&nbsp; press office <!-- function mm_jumpmenu(targ,selobj,restore){ //v3.0 eval(targ+\".location='\"+selobj.options[selobj.selectedindex].value+\"'\"); if (restore) selobj.selectedindex=0; } //--> quick links: select a topic about - secretary of state bio - assistant secretary bio - press releases - history of the office - constitutional duties - employment opportunities - procurement opportunities elections - voter information - conducting your elections - candidates - project v.o.t.e. - election returns - election law opinions texas register texas administrative code open meetings statutory documents - notary public - state seal corporations - filing options &amp; aids - public information - copies &amp; certificates - tax information uniform commercial code - fees - electronic filing (edi) border &amp; mexican affairs - colonias international p";

		System.out.println(content);
		
		content = content.toLowerCase();
	
		// Remove script tags...
		content = content.replaceAll("<script.*?/script>", " ");

		// Remove comments...
		content = content.replaceAll("<!--.*?-->", " ");

		// Remove HTML tags...
		
		content = content.replaceAll("<.*?>", " ");

		// Remove HTML entities...
		content = content.replaceAll("&.{1,6};", " ");
		
		// Collapse runs of non-alphanumeric characters...
		content = content.replaceAll("[^a-z0-9]+", " ");
				
		// Trim leading and trailing spaces...
		content = content.trim();	
		
		System.out.println(content);
		
		
	}

}
