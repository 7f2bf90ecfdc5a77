package info.selmevia.diary;

/**
 * One row of table diary, with the fields named after its columns.
 */
public class DiaryEntry {
	public int idpk;
	public String title = "";
	public long typeIdfk;
	public long conditionIdfk;
	public long iconIndexNum;
	public long weatherIndexNum;
	public long starNum;
	public String content = "";
	public String memo;
	public String tag;
	public String link;
	public String location = "";
	public String recordDate;
	public String createDate;
	public String modifyDate;

	public DiaryEntry() {
	}

	public DiaryEntry(int idpk, String title, long typeIdfk, long conditionIdfk, long iconIndexNum,
			long weatherIndexNum, long starNum, String content, String memo, String tag, String link,
			String location, String recordDate, String createDate, String modifyDate) {
		this.idpk = idpk;
		this.title = title;
		this.typeIdfk = typeIdfk;
		this.conditionIdfk = conditionIdfk;
		this.iconIndexNum = iconIndexNum;
		this.weatherIndexNum = weatherIndexNum;
		this.starNum = starNum;
		this.content = content;
		this.memo = memo;
		this.tag = tag;
		this.link = link;
		this.location = location;
		this.recordDate = recordDate;
		this.createDate = createDate;
		this.modifyDate = modifyDate;
	}
}
