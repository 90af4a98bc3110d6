package zaldevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * Grades live in record store "znamky", one record per subject holding three UTF strings: the
 * name, one digit 1–5 per grade, and one sign character per grade ("-", "+" or a space). The last
 * two strings must stay the same length, because every method pairs them by position. Record store
 * "nastaveni" holds the sort setting as one int in record ID 1.
 */
public class Znamky extends MIDlet implements CommandListener,
RecordFilter,RecordComparator

{
	
	/**
	 * razeni is the index chosen in cg_razeni (0 date added, 1 alphabet, 2 grade count). vyber is
	 * the 1-based position of the chosen subject in the sorted enumeration, not a record ID.
	 */
	int razeni,vyber;
	/**
	 * odkud is compared with == against literals, so it must only ever be assigned string
	 * literals, which Java interns.
	 */
	String predmet,znamky,znamenka,odkud;
	static String adresa="http://znamky.example/znamky/skript.php";
	Display disp;
	
	Command cmd_back,cmd_save,cmd_konec,cmd_delete,cmd_export,
	cmd_pololeti,cmd_hlavni_nabidka,cmd_again;
		
	Form frm_new,frm_prumery,frm_about,frm_pridat,frm_view_znamky,
	frm_nastaveni,frm_delete,frm_export,frm_pololeti,frm_error,
	frm_export_result;
	
	TextField tf_predmet,tf_znamka,tf_predmet_cely,
	tf_predmet_zkratka,tf_znamka_d,tf_jmeno;
	
	List lst_vyber_predmet,lst_menu,lst_sprava;
	
	ChoiceGroup cg_znamenko,cg_znamenko_d,cg_razeni,
	cg_zadavat,cg_vypisovat;
	
	Image img_nova_znamka,img_zobrazit_znamky,img_prumery,img_sprava_znamek,
	img_nastaveni,img_o_aplikaci,img_odebrat_znamku,img_pridat_predmet,
	img_odebrat_predmet,img_export,img_pololeti;

	RecordStore myStore,rs_nastaveni;
	RecordEnumeration rc;
	ByteArrayInputStream BA; DataInputStream DI;
	byte[] data=null;
	
	public Znamky()
	{
		cmd_back= new Command("Zpět",Command.BACK,2);
		cmd_save= new Command("Uložit",Command.SCREEN,1);
		cmd_konec= new Command("Konec",Command.EXIT,1);
		cmd_delete= new Command("Smazat",Command.SCREEN,1);
		
		try
		{
			// A failed load leaves this and every later image null; list entries with a null image
			// show text only.
			img_nova_znamka=Image.createImage("/nova_znamka.png");
			img_zobrazit_znamky=Image.createImage("/zobrazit_znamky.png");
			img_prumery=Image.createImage("/prumery.png");
			img_sprava_znamek=Image.createImage("/sprava_znamek.png");
			img_nastaveni=Image.createImage("/nastaveni.png");
			img_o_aplikaci=Image.createImage("/o_aplikaci.png");
			img_odebrat_znamku=Image.createImage("/odebrat_znamku.png");
			img_pridat_predmet=Image.createImage("/pridat_predmet.png");
			img_odebrat_predmet=Image.createImage("/odebrat_predmet.png");
			img_export=Image.createImage("/export.png");
			img_pololeti=Image.createImage("/pololeti.png");
		}
		catch (Exception err)
		{
			System.out.println("Chyba v generovani obrazku");
		}
		
		lst_menu= new List("Známky 2",Choice.IMPLICIT);
		lst_menu.append("Nová známka",img_nova_znamka);
		lst_menu.append("Zobrazit známky",img_zobrazit_znamky);
		lst_menu.append("Průměry",img_prumery);
		lst_menu.append("Správa známek",img_sprava_znamek);
		lst_menu.append("Nastavení",img_nastaveni);
		lst_menu.append("O aplikaci",img_o_aplikaci);
		lst_menu.addCommand(cmd_konec);
		
		
		lst_sprava= new List("Správa známek",Choice.IMPLICIT);
		lst_sprava.append("Odebrat známku",img_odebrat_znamku);
		lst_sprava.append("Přidat předmět",img_pridat_predmet);
		lst_sprava.append("Odebrat předmět",img_odebrat_predmet);
		lst_sprava.append("Export známek",img_export);
		lst_sprava.append("Nové pololetí",img_pololeti);
		lst_sprava.addCommand(cmd_back);
		
		lst_vyber_predmet= new List("Vyberte předmět",Choice.IMPLICIT);
		lst_vyber_predmet.addCommand(cmd_back);
		
		frm_new= new Form("Nová známka");
		// Length 1 with NUMERIC allows a single digit; values outside 1–5 are filtered on save.
		tf_znamka= new TextField("Známka","",1,TextField.NUMERIC);
		cg_znamenko= new ChoiceGroup("Znaménko",ChoiceGroup.EXCLUSIVE);
		// The index order here must match the mapping in commandAction: 0 is "-", 1 is "+", 2 is
		// no sign.
		cg_znamenko.append("-",null);
		cg_znamenko.append("+",null);
		cg_znamenko.append("nic",null);
		// The default "nic" is stored as a space, so every grade still gets one sign character.
		cg_znamenko.setSelectedIndex(2,true);
		frm_new.append(tf_znamka);
		frm_new.append(cg_znamenko);
		frm_new.addCommand(cmd_back);
		frm_new.addCommand(cmd_save);
		
		frm_prumery= new Form("Průměry");
		frm_prumery.addCommand(cmd_back);
		
		frm_delete= new Form("Odebrat známku");
		tf_znamka_d= new TextField("Známka","",1,TextField.NUMERIC);
		cg_znamenko_d= new ChoiceGroup("Znaménko",ChoiceGroup.EXCLUSIVE);
		cg_znamenko_d.append("-",null);
		cg_znamenko_d.append("+",null);
		cg_znamenko_d.append("nic",null);
		cg_znamenko_d.setSelectedIndex(2,true);
		frm_delete.append(tf_znamka_d);
		frm_delete.append(cg_znamenko_d);
		frm_delete.addCommand(cmd_back);
		frm_delete.addCommand(cmd_delete);
				
		frm_pridat= new Form("Přidat předmět");
		tf_predmet_cely=new TextField("Celý název","",15,TextField.ANY);
		frm_pridat.append(tf_predmet_cely);
		frm_pridat.addCommand(cmd_back);
		frm_pridat.addCommand(cmd_save);
		
		frm_about= new Form("Známky");
		StringItem verze= new StringItem("Verze"," 2.0");
		StringItem jazyk= new StringItem("Jazyk"," CZ");
		StringItem autor= new StringItem("Autor midletu"," Vyvojar");
		StringItem email= new StringItem("E-mail"," autor@znamky.example");
		StringItem homepage= new StringItem("Homepage"," http://znamky.example");
		frm_about.append(verze);
		frm_about.append("\n");
		frm_about.append(jazyk);
		frm_about.append(autor);
		frm_about.append(email);
		frm_about.append(homepage);
		frm_about.append("Autor je členem vývojového týmu VzorovyTym. Více na www.tym.example");
		frm_about.addCommand(cmd_back);
		
		frm_nastaveni= new Form("Nastavení");
		cg_razeni= new ChoiceGroup("Řadit předměty podle:",ChoiceGroup.EXCLUSIVE);
		cg_razeni.append("Data přidání",null);
		cg_razeni.append("Abecedy",null);
		cg_razeni.append("Počtu známek",null);
		frm_nastaveni.append(cg_razeni);
		frm_nastaveni.addCommand(cmd_back);
		frm_nastaveni.addCommand(cmd_save);
		
		frm_export=new Form("Export známek");
		tf_jmeno=new TextField("Jméno souboru","",15,TextField.ANY);
		frm_export.append(tf_jmeno);
		frm_export.append("Tato funkce odešle vaše známky na Internet, odkud si je můžete stáhnout v txt formátu."+
		"Na použití musíte mít funkční GPRS."+
		"Vaše známky se objeví na http://znamky.example/znamky/jmeno_souboru.txt");
		cmd_export = new Command("Exportuj",Command.SCREEN,1);
		frm_export.addCommand(cmd_export);
		frm_export.addCommand(cmd_back);
		
		frm_pololeti= new Form("Nové pololetí");
		frm_pololeti.append("Tato funkce promaže známky ve všech předmětech, ale předměty zůstanou. Doporučuje se předtím známky Exportovat.");
		cmd_pololeti= new Command("Promaž známky",Command.SCREEN,1);
		frm_pololeti.addCommand(cmd_pololeti);
		frm_pololeti.addCommand(cmd_back);
		
		frm_error=new Form("Chyba");
		cmd_hlavni_nabidka=new Command("Hl.nabídka",Command.SCREEN,2);
		frm_error.addCommand(cmd_hlavni_nabidka);
		
		frm_export_result=new Form("Výsledek exportu");
		frm_export_result.addCommand(cmd_hlavni_nabidka);
		cmd_again=new Command("Znovu",Command.SCREEN,2);
		frm_export_result.addCommand(cmd_again);
		
	}
	
	
	public void commandAction(Command c,Displayable d)
	{	

		// Nastaveni postupu rozbaleni polozky v menu
		
		if	(d==lst_menu & c!=cmd_konec)
		{
			switch (lst_menu.getSelectedIndex())
			{
				// vyberPredmet only fills and shows the list. odkud is read when an item is
				// picked, so setting it afterwards is enough.
				case 0: vyberPredmet(); odkud="new_znamka"; break;
				case 1: vyberPredmet(); odkud="view_znamky"; break;
				case 2: zobrazPrumery(); frm_prumery.setCommandListener(this); disp.setCurrent(frm_prumery); break;
				case 3: lst_sprava.setCommandListener(this);disp.setCurrent(lst_sprava); break;
				case 4: nactiNastaveni(); frm_nastaveni.setCommandListener(this); disp.setCurrent(frm_nastaveni); break;
				case 5: frm_about.setCommandListener(this);disp.setCurrent(frm_about); break;
			}
		}
		
		//Nastaveni postupu rozbaleni polozky v lst_sprava
		
		if (d==lst_sprava & c!=cmd_konec)
		{
			switch (lst_sprava.getSelectedIndex())
			{
				case 0: vyberPredmet(); odkud="delete_grade"; break;
				case 1 :frm_pridat.setCommandListener(this); disp.setCurrent(frm_pridat); break;
				case 2 : vyberPredmet(); odkud="odebrat"; break;
				case 3 : frm_export.setCommandListener(this); disp.setCurrent(frm_export); break;
				case 4 : frm_pololeti.setCommandListener(this); disp.setCurrent(frm_pololeti); break;
			}
		}
		
		//Nastaveni vychoziho postupu (pri priokazu konec)
		
		if (c==cmd_konec)
		{
			destroyApp(true);
		}
		
		//Nastaveni vychoziho postupu (pri priokazu zpet)
		
		if (c==cmd_back & 
		(d==lst_vyber_predmet & (odkud=="new_znamka" || odkud=="view_znamky") || d==frm_prumery || d==lst_sprava
		|| d==frm_nastaveni || d==frm_about))
		{
			lst_menu.setCommandListener(this);
			disp.setCurrent(lst_menu);
		}
		
		if (c==cmd_hlavni_nabidka)
		{
			lst_menu.setCommandListener(this);
			disp.setCurrent(lst_menu);
		}
		
		if (c==cmd_back & (d==frm_new || d==frm_view_znamky || d==frm_delete))
		{
			lst_vyber_predmet.setCommandListener(this);
			disp.setCurrent(lst_vyber_predmet);
		}
		
		if (c==cmd_back & (d==lst_vyber_predmet && (odkud=="delete_grade" || odkud=="odebrat")
		 || d==frm_pridat || d==frm_export || d==frm_pololeti))
		{
			lst_sprava.setCommandListener(this);
			disp.setCurrent(lst_sprava);
		}
		
		//Jestlize se ukazal ve frm_pridat -> uloz, vymaz text v TextField,
		//vrat se do menu lst_sprava
		
		if ((c==cmd_save & d==frm_pridat))
		{
			if (tf_predmet_cely.getString().length()!=0)
			{
				pridejPredmet(tf_predmet_cely.getString());
			}
			tf_predmet_cely.setString("");
			disp.setCurrent(lst_sprava);
			lst_sprava.setCommandListener(this);
		}
		
		
//Jakmile se v listu 'lst_vyber_predmet' vybere polozka, ulozi se do promenne 'vyber'
//a otevre se zobrazeni noveho formu podle toho, z ceho se vybral predmet (promenna odkud).
		
		if (d==lst_vyber_predmet & c!=cmd_back)
		{
			// The +1 makes vyber count from 1, as the nextRecordId loops expect.
			vyber=lst_vyber_predmet.getSelectedIndex() + 1;
		
			if (odkud=="new_znamka")
			{
				disp.setCurrent(frm_new);
				frm_new.setCommandListener(this);
			}
		//zobraz frm_view_znamky ze zname promenne
			if (odkud=="view_znamky")
			{
				zobrazPredmet();
				disp.setCurrent(frm_view_znamky);
				frm_view_znamky.setCommandListener(this);
			}
			
			if (odkud=="delete_grade")
			{
				disp.setCurrent(frm_delete);
				frm_delete.setCommandListener(this);
			}
			
			if (odkud=="odebrat")
			{
				odeberPredmet(lst_vyber_predmet.getSelectedIndex() + 1);
				lst_sprava.setCommandListener(this);
				disp.setCurrent(lst_sprava);
			}
		}
				
//Jestlize se ukazal ve frm_new -> uloz, preved text z TextField na string,
//ziskej hodnotu z ChoiceGroup ->string a vrat se do lst_menu.
		
		if (d==frm_new & c==cmd_save)
		{
			//Nastaveni znamenka v pripade ze se uzivatel rozhodl vypsat jen znamku
			String znamenko=null;

			/* V ChoiceGroup cg_znamenko se vybralo znamenko
			ke znamce - ulozi se index (id), 
			prevede se na pouzitelne a ulozi se */
			int id=cg_znamenko.getSelectedIndex();
			if (id==0)
				znamenko="-";
			if (id==1)
				znamenko="+";
			if (id==2)
				znamenko=" ";
			
			/* Vlozena znamka se ulozi do pomocne promenne.
			Porovna se s validnimi znamkami. Pokud zadana znamka
			je validni, vlozi se do recordStora, jinak se nevlozi*/
			String znamka=tf_znamka.getString();
			// Anything other than a single digit 1–5, including empty input, is dropped without a
			// message, and the menu still opens.
			if (znamka.equals("1") || znamka.equals("2") ||
				znamka.equals("3") || znamka.equals("4") ||
				znamka.equals("5"))
			pridejZnamku(tf_znamka.getString(),znamenko);
			
			
			disp.setCurrent(lst_menu);
		
		}
		
		if (d==frm_nastaveni & c==cmd_save)
		{
			razeni=cg_razeni.getSelectedIndex();
			zmenNastaveni();
			disp.setCurrent(lst_menu);
			lst_menu.setCommandListener(this);
		}
		
		if (d==frm_delete & c==cmd_delete)
		{
			String znamenko=null;

			int id=cg_znamenko_d.getSelectedIndex();
			if (id==0)
				znamenko="-";
			if (id==1)
				znamenko="+";
			if (id==2)
				znamenko=" ";
			
			String znamka=tf_znamka_d.getString();
			// deleteGrade chooses the next screen itself, so this branch does not call setCurrent.
			if (znamka.equals("1") || znamka.equals("2") ||
				znamka.equals("3") || znamka.equals("4") ||
				znamka.equals("5"))
			{
			deleteGrade(tf_znamka_d.getString(),znamenko);
			} 
		}
		
		

//Pri prikazu cmd_pololeti se promazou znamky a vrati se do lst_sprava
		
		if (c==cmd_pololeti)
		{
			novePololeti();
			lst_sprava.setCommandListener(this);
			disp.setCurrent(lst_sprava);
		}
		
		if (c==cmd_export)
		{
			// The export waits on the network, so it runs apart from the command thread.
			new Thread()
			{
				public void run()
				{
					exportujZnamky();
					frm_export_result.setCommandListener(Znamky.this);
					disp.setCurrent(frm_export_result);
				}
			}.start();
		}
		
		if (c==cmd_again)
		{
			frm_export.setCommandListener(this);
			disp.setCurrent(frm_export);
		}
	}
	
	
	//PROCEDURA PRO MAZANI OBSAHU LST A FORMU
	
	public void promaz	(List lst, Form frm)
	{
		// If both a list and a form are given, the form's size drives both loops. Deleting index 0
		// size times empties the container, because the remaining items shift down.
		int pocet=0;
		if (lst!=null)
		{
			pocet=lst.size();
		}
		if (frm!=null)
		{
			pocet=frm.size();
		}
		if (pocet!=0)
		{
			for(int a=0;a<pocet;a++)
			{
				if(lst!=null)
				{
					lst.delete(0);
				}
				if(frm!=null)
				{
					frm.delete(0);
				}				
			}
		}
	}
	
	public void ukazChybu	(String sekce,String error)
	{
		// The old message is cleared so only the latest error shows. The form replaces whatever
		// screen was current.
		promaz(null,frm_error);
		frm_error.append("Chyba aplikace\n\nSekce: "+sekce+"\nPopis: "+error);
		frm_error.setCommandListener(this);
		disp.setCurrent(frm_error);
	}
	
	//Spocita prumer: kazda znamka se vynasobi stem, '+' odecte 20, '-' pricte 50.
	//Soucet se vydeli poctem znamek a vypise se se dvema desetinnymi misty.
	
	public String spocitejPrumer(String znamky_text,String znamenka_text)
	{
		try
		{
		// Each grade counts as hundredths, for example grades "12" with signs "+ " give 100-20+200
		// = 280, and 280/2 = 140 is shown as "1.40". If the sign string is shorter than the grade
		// string, substring throws, the error screen appears and "Chyba" is returned.
		int i,c=0;
		//jestlize je odeslan prazdny retezec
		if (znamky_text.length()==0)
			return "nic";
		else
		{
		for (i=1;i<=znamky_text.length();i++)
		{
			c=c + Integer.parseInt(znamky_text.substring(i-1,i))*100;

			String znamenko=znamenka_text.substring(i-1,i);
			if (znamenko.equals("+"))
				c=c - 20;
			if (znamenko.equals("-"))
				c=c + 50;
		}
		
		String a;
		// Integer division truncates rather than rounds, for example grades "112" with no signs
		// give 400/3 = 133, shown as "1.33".
		a=String.valueOf(c/znamky_text.length());
		i=a.length();
		// Putting the point before the last two digits turns hundredths back into a decimal.
		String h=a.substring(0,i-2);
		String j=a.substring(i-2,i);
		String k=h+"."+j;
			
		return k;
		}
		}
		catch(Exception error)
		{
			ukazChybu("spocitejPrumer",error.toString());
			return "Chyba";
		}
	}
	
//pozastaveni aplikace
	public void pauseApp()
	{
	}
	
	//ukonceni aplikace
	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	
//Procedury pro praci s databazi

//procedura pro filtrovani - propusti vsechny zaznamy
	public boolean matches (byte[] record)
	{
		return true;
	}
	
	//Porovnavaci procedura pro razeni predmetu podle nastaveni 'razeni'
	public int compare(byte[] left, byte[] right)
	{
		//razeni podle data pridani
		if (razeni==0)
		{
			// With sort 0 every pair compares equal, so the enumeration keeps whatever order the
			// store gives.
			return 0;
		}
		
		//razeni abecedy
		else if (razeni==1)
		{
			try
			{
			// String.compareTo orders by UTF-16 code unit, so capitals sort before lower case and
			// accented letters come after z.
			String stringOne=new DataInputStream(new ByteArrayInputStream(left)).readUTF();
			String stringTwo=new DataInputStream(new ByteArrayInputStream(right)).readUTF();
			int res=stringOne.compareTo(stringTwo);
			if (res==0)
				return 0;
			else if (res>=0)
				return 1;
			else
				return -1;
			}
			catch(Exception error)
			{
				ukazChybu("compare1",error.toString());
				return 0;
			}
		}
		
		//razeni podle poctu znamek
		else if (razeni==2)
		{
			try
			{
			ByteArrayInputStream bis1 = new ByteArrayInputStream(left);
			DataInputStream dis1 = new DataInputStream(bis1);
			ByteArrayInputStream bis2 = new ByteArrayInputStream(right);
			DataInputStream dis2 = new DataInputStream(bis2);
			//preskocim nazvy predmetu
			dis1.readUTF();
			dis2.readUTF();
			String znamky1=dis1.readUTF();
			String znamky2=dis2.readUTF();
			//zjistim si pocet znamek
			int str1=znamky1.length();
			int str2=znamky2.length();
			// Returning 1 when left has fewer grades puts subjects with more grades first.
			if (str1==str2)
				return 0;
			else if (str1<=str2)
				return 1;
			else
				return -1;
			}
			catch(Exception error)
			{
				ukazChybu("compare2",error.toString());
				return 0;
			}
		}
		else return 0;
	}

	public void startApp()
	{
		disp=Display.getDisplay(this);
		
		lst_menu.setCommandListener(this);
		disp.setCurrent(lst_menu);

		try
		{
//nastaveni - otevreni uloziste nastaveni
			rs_nastaveni=RecordStore.openRecordStore("nastaveni",true);
//pokud chybi zaznam, vytvor ho
			if (rs_nastaveni.getNumRecords()==0)
			{
				ByteArrayOutputStream baos=new ByteArrayOutputStream(); //vytvorim novy vystupni stream
				DataOutputStream dos=new DataOutputStream(baos); //prenos dat do toho streamu
				
				dos.writeInt(0); //vychozi razeni

				byte[] record=baos.toByteArray();
				rs_nastaveni.addRecord(record,0,record.length);
			} 
//prevedu nacitany zaznam do proudu bytu
			byte[] record=rs_nastaveni.getRecord(1);
			BA= new ByteArrayInputStream(record);
			DI = new DataInputStream(BA);
//nacitam nastaveni razeni predmetu
			razeni=DI.readInt();
			rs_nastaveni.closeRecordStore();

		} 
		catch(Exception error)
		{ ukazChybu("startApp",error.toString()); }
	}
	
	//Procedura pro vyber predmetu - naplni lst_vyber_predmet nazvy predmetu
	public void vyberPredmet()
	{
		try
		{
			promaz(lst_vyber_predmet,null);
			myStore=RecordStore.openRecordStore("znamky",true);
			// matches accepts every record, so the enumeration has exactly getNumRecords()
			// entries. The list order here must equal the order used by zobrazPredmet,
			// pridejZnamku, deleteGrade and odeberPredmet, which use the same filter, comparator
			// and razeni to turn a list position back into a record.
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			for(int a=1;a<=myStore.getNumRecords();a++)
			{
				data=rc.nextRecord();
				BA=new ByteArrayInputStream(data);
				DI=new DataInputStream(BA);
				predmet=DI.readUTF();
				lst_vyber_predmet.append(predmet,null);
			}
			myStore.closeRecordStore();
			disp.setCurrent(lst_vyber_predmet);
			lst_vyber_predmet.setCommandListener(this);
		}
		catch (Exception error)
		{
			ukazChybu("vyberPredmet",error.toString());
		}
	}
	
	//Procedura pro zobrazeni vybraneho predmetu.
	public void zobrazPredmet()
	{
		try
		{
//otevri uloziste 'znamky', pokud neni vytvor ho

			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			int a=0,f=0;
			// Stepping vyber times through the sorted IDs turns the list position into a record
			// ID, for example vyber 3 takes the third ID.
			for(a=1;a<=vyber;a++)
			{
			f=rc.nextRecordId();
			}
			data=myStore.getRecord(f);
			BA=new ByteArrayInputStream(data);
			DI=new DataInputStream(BA);
			predmet=DI.readUTF();
			znamky=DI.readUTF();
			znamenka=DI.readUTF();
//nastavim title
			disp=Display.getDisplay(this);
			// A new form is built on every view, so old grades never need clearing.
			frm_view_znamky=new Form(predmet);
			frm_view_znamky.addCommand(cmd_back);
			disp.setCurrent(frm_view_znamky);
			frm_view_znamky.setCommandListener(this);
//vypisu znamky predmetu a jejich prumer
			if (znamky.length()==0)
				frm_view_znamky.append("Zatím žádné známky");
			else
			{
				for(int b=1;b<=znamky.length();b++)
				{
					String znamka=znamky.substring(b-1,b);
					String zobrazit_grade=znamka+znamenka.substring(b-1,b)+",";
					frm_view_znamky.append(zobrazit_grade);
				}

			frm_view_znamky.append("\nPrůměr:"+spocitejPrumer(znamky,znamenka));
			}
			myStore.closeRecordStore();
		}
		catch (Exception error)
		{
			ukazChybu("zobrazPredmet",error.toString());
		}
	}
//
//procedura pro prumer
	public void zobrazPrumery()
	{
		try
		{
//otevri uloziste 'znamky', pokud neni vytvor ho
			promaz(null,frm_prumery);
			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();

			for(int a=1;a<=myStore.getNumRecords();a++)
			{
				data=rc.nextRecord();
				BA=new ByteArrayInputStream(data);
				DI=new DataInputStream(BA);
				predmet=DI.readUTF();
				predmet=predmet+":";
				znamky=DI.readUTF();
				znamenka=DI.readUTF();
				
				frm_prumery.append(predmet+spocitejPrumer(znamky,znamenka)+"\n");
			}
			myStore.closeRecordStore();
		}
		catch (Exception error)
		{
			ukazChybu("spocitejPrumer",error.toString());
		}
	}
	
	
	public void pridejZnamku(String pridavana_znamka,String pridavane_znamenko)
	{		
		try
		{
//Nejdrive ziskam rc
			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			
			int c,y=0;
			for (c=1;c<=vyber;c++)
			{
				y=rc.nextRecordId();
			}
//v 'y' je ID zaznamu vybraneho predmetu
			data=myStore.getRecord(y);
//nactu data zaznamu a pridam znamku
			try
			{
				BA=new ByteArrayInputStream(data);
				DI=new DataInputStream(BA);
				
				predmet=DI.readUTF();
		
				znamky=DI.readUTF();
				znamenka=DI.readUTF();
				  
				// Appending to both strings keeps them the same length.
				znamky=znamky+pridavana_znamka; //znamka
				znamenka=znamenka+pridavane_znamenko; //znamenko
			}
			catch (IOException error)
			{}
				
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			try
			{
				dos.writeUTF(predmet);
				dos.writeUTF(znamky);
				dos.writeUTF(znamenka);
				data=baos.toByteArray();
				}
				catch (IOException error)
				{}
				myStore.setRecord(y,data,0,data.length);
				myStore.closeRecordStore();
				// The inputs are reset only after the record has been written.
				tf_znamka.setString("");
				cg_znamenko.setSelectedIndex(2,true);
			}
		catch (Exception error)
		{
			ukazChybu("pridejZnamku",error.toString());
		}
		
	}
	
	
	public void deleteGrade(String odebirana_znamka,String odebirane_znamenko)
	{		
		try
		{
//Nejdrive ziskam rc
			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			
			int c,y=0;
			for (c=1;c<=vyber;c++)
			{
				y=rc.nextRecordId();
			}
//v 'y' je ID zaznamu vybraneho predmetu
			data=myStore.getRecord(y);
//nactu data zaznamu
			try
			{
				BA=new ByteArrayInputStream(data);
				DI=new DataInputStream(BA);
				
				predmet=DI.readUTF();
		
				znamky=DI.readUTF();
				znamenka=DI.readUTF();
				
				/*
				 * Projdu vsechny znamky; prvni znamka se shodnym znamenkem
				 * se vynecha, ostatni se zkopiruji do novych retezcu.
				 * smaz urcuje, zda uz byla znamka smazana.
				 */
				int pos=0;
				String znamky_text_new="";
				String znamenka_text_new="";
				String znamka="";
				String znamenko="";
				boolean smaz=false;

				
				for (pos=1;pos<=znamky.length();pos++)
				{
					znamka=znamky.substring(pos-1,pos);
					znamenko=znamenka.substring(pos-1,pos);
					// Only the first grade matching both digit and sign is removed, and smaz stops
					// later duplicates going too. For example, grades "232" with signs "+ +",
					// removing 2+, leave "32" with " +".
					if (znamka.equals(odebirana_znamka) &&
						znamenko.equals(odebirane_znamenko) && smaz==false)
					{
						smaz=true;
					}
					else
					{
						znamky_text_new=znamky_text_new.concat(znamka);
						znamenka_text_new=znamenka_text_new.concat(znamenko);
					}
				}
				//když se známka nenašla, vypíše chybu
				znamky=znamky_text_new; 
				znamenka=znamenka_text_new;
				if (smaz==false)
				{
					System.out.println("alert");
					Alert ale=new Alert("Pozor","Známka nebyla smazána, protože nebyla nalezena v daném předmětu.",null,AlertType.ERROR);
					ale.setTimeout(Alert.FOREVER);
					
					Display.getDisplay(this);
					// The alert stays until dismissed, then the main menu appears.
					disp.setCurrent(ale,lst_menu);
				}
				else
				{
					Display.getDisplay(this);
					disp.setCurrent(lst_menu);
				}
			}
			catch (IOException error){System.out.println("err>"+error.toString());}
				
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			try
			{
			dos.writeUTF(predmet);
			dos.writeUTF(znamky);
			dos.writeUTF(znamenka);
			data=baos.toByteArray();
			}
			catch (IOException error)
			{}
				// The record is written back even when nothing matched, unchanged in that case.
				myStore.setRecord(y,data,0,data.length);
				myStore.closeRecordStore();
			}
		catch (Exception error)
		{
			ukazChybu("deleteGrade",error.toString());
		}
		
	}
	
	//procedura pro pridani predmetu
	public void pridejPredmet(String pridavany_predmet)
	{
		RecordStore rs=null;
		try
		{
			rs= RecordStore.openRecordStore("znamky",true);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			try
			{
				String znamky="";
				String znamenka="";
				
				dos.writeUTF(pridavany_predmet);
				dos.writeUTF(znamky);
				dos.writeUTF(znamenka);
				data=baos.toByteArray();
			}
			catch (IOException error)
			{}
				rs.addRecord(data,0,data.length);
				rs.closeRecordStore();
		}
		catch (Exception error)
		{
			ukazChybu("pridejPredmet",error.toString());
			// An open store could not be deleted later by Nové pololetí.
			try { if (rs!=null) rs.closeRecordStore(); } catch (Exception e) {}
		}
	}
	
	//procedura pro odebrani predmetu
	public void odeberPredmet(int odebirany_zaznam)
	{
		try
		{
			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			
			int x,y=0;
			for (x=1;x<=odebirany_zaznam;x++)
			{
			y=rc.nextRecordId();
			}
			// Deleting by the looked-up ID removes the subject together with all its grades.
			myStore.deleteRecord(y);
			myStore.closeRecordStore();
		}
		catch (Exception error)
		{
			ukazChybu("odeberPredmet",error.toString());
		}
	}
	
	//procedura pro zmenu nastaveni razeni
	public void zmenNastaveni()
	{
		try
		{
			rs_nastaveni=RecordStore.openRecordStore("nastaveni",true);
//vytvoreni streamu
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			dos.writeInt(razeni);
//ulozeni do record store
			byte[] record=baos.toByteArray();
			// This overwrites the record that startApp creates when the store is empty.
			rs_nastaveni.setRecord(1, record, 0, record.length);
			rs_nastaveni.closeRecordStore();
		} 
		catch(Exception error)
		{
			ukazChybu("zmenNastaveni",error.toString());
		}
	}
	
	public void nactiNastaveni()
	{
		try
		{
		cg_razeni.setSelectedIndex(razeni,true);
		}
		catch (Exception error)
		{
			ukazChybu("nactiNastaveni",error.toString());
		}
	}
	
	public void novePololeti() //procedura pro nove pololeti - smaze znamky, predmety zachova
	{
		try
		{
			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			// Names are collected in the current sort order and re-added from the last one, because
			// the enumeration lists the newest record first, so the list keeps its order. The store
			// is closed first because deleteRecordStore refuses a store that is still open.
			int n=myStore.getNumRecords();
			String[] s=new String[n];
//ulozim si nazvy vsech predmetu
			for (int b=0;b<n;b++)
			{
				data=rc.nextRecord(); // ziskani dat record store
				BA=new ByteArrayInputStream(data); //stream
				DI=new DataInputStream(BA); //stream
				predmet=DI.readUTF(); //nazev predmetu
				s[b]=predmet;
			}
			try
			{
				myStore.closeRecordStore();
			}
			catch (Exception error)
			{
				System.out.println("shit"+error.toString());
			}
			
			try
			{
				RecordStore.deleteRecordStore("znamky");
			}
			catch (Exception error)
			{
				System.out.println("fuck"+error.toString());
				// Without the delete the subjects would be added a second time.
				throw error;
			}
			// The recreated store hands out fresh record IDs, each subject with empty grade and
			// sign strings.
			myStore=RecordStore.openRecordStore("znamky",true);
			//predmety se znovu vlozi bez znamek
			for (int x=n-1;x>=0;x--)
			{
				ByteArrayOutputStream baos=new ByteArrayOutputStream(); //vytvorim novy vystupni stream
				DataOutputStream dos=new DataOutputStream(baos); //prenos dat do toho streamu
				dos.writeUTF(s[x]);
				dos.writeUTF("");
				dos.writeUTF("");
				data=baos.toByteArray();
				myStore.addRecord(data,0,data.length);
			}
			myStore.closeRecordStore();
		}
		catch (Exception error)
		{
			ukazChybu("novePololeti",error.toString());
		}
	}
	
	public void exportujZnamky()
	{
		String predmety,prumery;
		predmety=znamky=znamenka=prumery="";
		try
		{
			myStore=RecordStore.openRecordStore("znamky",true);
			rc=myStore.enumerateRecords(this,this,true);
			rc.rebuild();
			int n=myStore.getNumRecords();
			for (int b=0;b<n;b++)
			{
				data=rc.nextRecord();
				BA=new ByteArrayInputStream(data);
				DI=new DataInputStream(BA);
				// Each subject's field ends with ";", so the i-th fields of predmety, znamky,
				// znamenka and prumery belong together. A subject without grades gives empty
				// fields and the average "nic".
				predmety=predmety+DI.readUTF()+";";
				String a=DI.readUTF();
				String f=DI.readUTF();
				znamky=znamky+a+";";
				znamenka=znamenka+f+";";
				prumery=prumery+spocitejPrumer(a,f)+";";
			}
			myStore.closeRecordStore();
			// Each parameter is URL-encoded separately, so ";" and spaces inside the values
			// survive the query string.
			String url=adresa+"?jmeno="+URLUTF8Encoder.encode(tf_jmeno.getString())+"&predmety="+URLUTF8Encoder.encode(predmety)+"&znamky="+URLUTF8Encoder.encode(znamky)+"&znamenka="+URLUTF8Encoder.encode(znamenka)+"&prumery="+URLUTF8Encoder.encode(prumery);

			System.out.println(url);
			
			String odpoved=HTTP.connect(url);
			int a=0;
			// A reply of "err" counts as a failed request and is retried. At most six requests are
			// made, and when the sixth fails too the GPRS message is shown instead.
			while (odpoved.equals("err"))
			{
				a++;
				System.out.println("try:"+a);
				odpoved=HTTP.connect(url);
				if (a==5 && odpoved.equals("err"))
				{
					odpoved="Pravděpodobně máte nefunkční nebo špatně nastavené GPRS.";
					break;
				}
			}
			// Clearing first keeps only the latest reply when Znovu repeats the export.
			promaz(null,frm_export_result);
			frm_export_result.append(odpoved);
		}
		catch (Exception error)
		{
			ukazChybu("export",error.toString());
		}
		
	}
	
}
