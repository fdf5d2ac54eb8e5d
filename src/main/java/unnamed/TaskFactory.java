/*
 * Maps a type code to a new task: 6 to ContactsSyncTask, 7 to SmsBackupTask, 8 to CallLogSyncTask,
 * 9 to BookmarkSyncTask, 10 to CalendarSyncTask; any other code gives null.
 */
package unnamed;

public class TaskFactory {
	public static SyncTask createTask(int type) {
		SyncTask ret = null;

		switch (type) {
		case 6:
			ret = new ContactsSyncTask();
			break;
		case 7:
			ret = new SmsBackupTask();
			break;
		case 8:
			ret = new CallLogSyncTask();
			break;
		case 9:
			ret =  new BookmarkSyncTask();
			break;
		case 10:
			ret =  new CalendarSyncTask();
			break;
		}
		return ret;
	}
}
