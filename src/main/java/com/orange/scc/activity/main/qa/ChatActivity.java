/*
 * Shows a question and its answers as a chat list, and lets the user send answers, follow-ups or
 * replies to a remote Q&A service. initInfo reads a serialized QuestionEntity (and, except in
 * "answer" mode, an AnswerEntity) from the launching intent and puts the question first in the
 * list. For view, append and reply it then loads earlier messages through getChatHistory. The
 * mutable type field shapes both the request parameters and the UI, and it switches to "append"
 * after a first answer succeeds. Each sent message triggers a push notification to the other party
 * and is echoed locally by updateUI; a separate flow saves the typed text as a prescription.
 */
package com.orange.scc.activity.main.qa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orange.android.base.BaseActivity;
import com.orange.android.view.HeaderNewLayout;
import com.orange.common.tools.HttpUtil;
import com.orange.common.tools.LogUtil;
import com.orange.common.tools.SPUtils;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.activity.main.person.PersonMedActivity;
import com.orange.scc.adapter.ChatListAdapter;
import com.orange.scc.common.Constants;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.entity.ChatMessage;
import com.orange.scc.entity.MedEntity;
import com.orange.scc.entity.PushMessage;
import com.orange.scc.entity.QAPushMsg;
import com.orange.scc.entity.QuestionEntity;
import com.orange.scc.entity.ResultJson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity{
	private HeaderNewLayout mHeaderLayout;
	/**
	 * qId is the question id and quId its asker's user id. uId and uName identify the answering
	 * side, and aId identifies the answer thread, which stays null in "answer" mode until the
	 * server returns one.
	 */
	private String qId,aId,qName,uId,uName,type,quId;//快答Id,回答问题的aId
	private QuestionEntity question;
	private AnswerEntity answer;
	private EditText et_msg;
	private Button btn_send,btn_use_m,btn_save_m,btn_add_q,btn_add_p;
	private ListView chatListView;
	private ChatListAdapter chatListAdapter;
	private List<ChatMessage> list = new ArrayList<ChatMessage>();
	private LinearLayout ll_chat_opt;
	private String lAvator = ""; //咨询者的头像
	private String rAvator = "";//回答者的头像
	private String answerType = "answer";//回复问题的类型
	private String qMobile = "",aMobile = "";
	private MedEntity med;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_chat);
		initViews();
		initEvents();
		init();
	}
	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderNewLayout) findViewById(R.id.qa_chat_header);
		mHeaderLayout.initStyle(HeaderNewLayout.HeaderNewStyle.LEFT_TITLE);
		mHeaderLayout.setLeftBtnText("返回");
		mHeaderLayout.setDefaultTitle(getResources().getString(R.string.tx_ask));
		mHeaderLayout.setTitleBackground(getResources().getColor(R.color.new_blue));

		chatListView = (ListView) findViewById(R.id.qa_chat_listView);
		ll_chat_opt = (LinearLayout) findViewById(R.id.chat_opt);
		et_msg = (EditText) findViewById(R.id.chat_opt_msg_et);
		btn_send = (Button) findViewById(R.id.chat_opt_send_msg_btn);
		
		btn_use_m = (Button) findViewById(R.id.chat_opt_use_m_btn);
		btn_save_m = (Button) findViewById(R.id.chat_opt_save_m_btn);
		btn_add_q = (Button) findViewById(R.id.chat_opt_add_q_btn);
		btn_add_p = (Button) findViewById(R.id.chat_opt_add_p_btn);
		
	}

	@Override
	protected void initEvents() {
		mHeaderLayout.setOnLeftButtonClickListener(new HeaderNewLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				ChatActivity.this.finish();
			} });
		
		btn_send.setOnClickListener(new OnChatClickListener());
		btn_use_m.setOnClickListener(new OnChatClickListener());
		btn_save_m.setOnClickListener(new OnChatClickListener());
		btn_add_q.setOnClickListener(new OnChatClickListener());
		btn_add_p.setOnClickListener(new OnChatClickListener());
	}

 

	protected void init() {
		// getExtras() must be non-null here. Every branch ends in initInfo, so the "notify" value
		// does not change the outcome.
		String notify = getIntent().getExtras().getString("notify");
		if(StringUtil.isNotEmptyString(notify)){
			if(notify.equals("qa")){
				initInfo();
			}else{
				initInfo();
			}
		}else{
			initInfo();
		}
	}
	protected void initInfo(){
		list.clear();
		type = getIntent().getExtras().getString("type");
		// The intent must carry a QuestionEntity under "detailQuestion"; its fields fill the
		// asker-side state that every later request uses.
		question = (QuestionEntity) getIntent().getExtras().getSerializable("detailQuestion");
		qId = question.getId();
		quId = question.getAskerId();
		qName = question.getAsker();
		lAvator = question.getAvator();
		qMobile = question.getMobile();
		
		ChatMessage chatQ = new ChatMessage();
		
		String content = question.getTitle();
		// The description is added on a new line only when present; for example, title "A" and
		// descs "B" give "A\nB".
		if(StringUtil.isNotEmptyString(question.getDescs())){
			content = content + "\n" + question.getDescs();
		}
		
		chatQ.setContent(content);
		chatQ.setUserId(question.getAskerId());
		chatQ.setUserAvator(question.getAvator());
		// Throughout, false pairs a message with the asker's avatar (lAvator) and true with the
		// answerer's (rAvator).
		chatQ.setType(false);
		chatQ.setUserName(qName);
		chatQ.setTime(question.getCreateTime());
		list.add(chatQ);
		//系统浏览消息
		if("view".equals(type)){
			ll_chat_opt.setVisibility(View.GONE);
			answer = (AnswerEntity) getIntent().getExtras().getSerializable("detailAnswer");
			aId = answer.getId();
			uId = answer.getAnswerId();
			uName = answer.getAnswer();
			aMobile = answer.getUserMobile();
			rAvator = answer.getUserAvator();
			getChatHistory();//获取历史记录
		}
		//用户回复其他用户未回答的消息
		if("answer".equals(type)){
			ll_chat_opt.setVisibility(View.VISIBLE);
			// No answer thread exists yet. The current user, read from shared preferences, is the
			// answerer, and aId is filled in after the first successful send.
			aId = null;
			uId = SPUtils.getInfoSP(getApplicationContext(),"key_user_id");
			uName = SPUtils.getInfoSP(getApplicationContext(),"key_user_t_name");
			rAvator = SPUtils.getInfoSP(getApplicationContext(),"key_user_avatar");
			aMobile = SPUtils.getInfoSP(getApplicationContext(),"key_user_name");
			
			// Nothing is fetched in this mode, so the list holds only the question.
			initAnswerInfo(list);
		}
		
		//追问消息
		if("append".equals(type)){
			ll_chat_opt.setVisibility(View.VISIBLE);
			answer= (AnswerEntity) getIntent().getExtras().getSerializable("detailAnswer");
			aId = answer.getId();
			uId = answer.getAnswerId();
			uName = answer.getAnswer();
			rAvator = answer.getUserAvator();
			aMobile = answer.getUserMobile();
			
			getChatHistory();
		}
		//回复消息
		if("reply".equals(type)){
			ll_chat_opt.setVisibility(View.VISIBLE);
			answer= (AnswerEntity) getIntent().getExtras().getSerializable("detailAnswer");
			aId = answer.getId();
			uId = answer.getAnswerId();
			uName = answer.getAnswer();
			rAvator = answer.getUserAvator();
			aMobile = answer.getUserMobile();
			
			getChatHistory();
		}
		
	}
	private void getChatHistory(){
		RequestParams params = new RequestParams();
		params.put("method", "getChatMsgs");

		if(type.equals("view") || type.equals("append") || type.equals("reply")){
			// getChatHistory is called only from the view, append and reply branches, which all
			// set aId from the intent's AnswerEntity.
			params.put("aId", aId);
		}
		params.put("qId", qId);
		showLoadingDialog(getResources().getString(R.string.tip_loading));
		HttpUtil.post("http://www.qa-service.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissLoadingDialog();
				if(StringUtil.isNotEmptyString(content)){
					Type listType = new TypeToken<List<AnswerEntity>>() {}.getType();
					List<AnswerEntity> answers = new Gson().fromJson(content, listType);
					for(AnswerEntity e:answers){
						ChatMessage chatA = new ChatMessage();
						chatA.setContent(e.getMessage());
						chatA.setUserId(e.getAnswerId());
						chatA.setTime(e.getCreateTime());
						// The sender decides the side: an answerId equal to the asker id quId
						// gives an asker bubble with lAvator, and any other id gives an answerer
						// bubble with rAvator.
						if (e.getAnswerId().equals(quId)) {
							chatA.setType(false);
							chatA.setUserAvator(lAvator);
						} else {
							chatA.setType(true);
							chatA.setUserAvator(rAvator);
						}
						list.add(chatA);
					}
					// This binds the whole list, so the history appears after the question bubble
					// that initInfo added.
					initAnswerInfo(list);
				}
			}
			@Override
			public void onFailure(Throwable error) {
				dismissLoadingDialog();
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * The lst argument is not read; the adapter always binds the list field, which is also what
	 * every caller passes.
	 */
	private void initAnswerInfo(List<ChatMessage> lst){
		
		chatListAdapter = new ChatListAdapter(this);
		chatListAdapter.setList(list);
		chatListView.setAdapter(chatListAdapter);
		chatListAdapter.notifyDataSetChanged();
		// Selecting index list.size() scrolls to the end, so the newest message is visible.
		chatListView.setSelection(list.size());
		chatListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public class OnChatClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			int rid = view.getId();
			switch (rid) {
			case R.id.chat_opt_send_msg_btn:
				// sendMsg is posted to the main thread's queue rather than run inside the click
				// callback.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						sendMsg();
					}
				});
				break;
			case R.id.chat_opt_use_m_btn:
				Intent intent_med = new Intent(ChatActivity.this,PersonMedActivity.class);
				Bundle bundle_med = new Bundle();
				bundle_med.putString("request", "request");
				intent_med.putExtras(bundle_med);
				// Request code 100 is matched in onActivityResult, which expects result code 200
				// with a MedEntity under "result".
				ChatActivity.this.startActivityForResult(intent_med,100);
				break;
			case R.id.chat_opt_save_m_btn:
				saveMed();
				break;

			}
		}
	}
	private Boolean validate(){
		Boolean b = true;
		
		if(StringUtil.isEmpty(et_msg.getText().toString().trim())){
			showCustomToast( "请输入内容" );
			et_msg.requestFocus();
			b = false;
		}
	
		
		return b;
	}
	private void sendMsg(){
		if(validate()){
			sendMsg2Server();
		}
	}
	/**
	 * Returns true when no message in the list was sent by uId. Every message must carry a
	 * non-null user id, because getUserId() is dereferenced.
	 */
	private Boolean isFirst(){
		Boolean isFirst = true;
		for(ChatMessage e:list){
			if(e.getUserId().equals(uId)){
				isFirst = false;
				break;
			}
		}
		return isFirst;
	}
	/**
	 * 发送数据到服务器
	 */
	private void sendMsg2Server(){
		// The button stays disabled until a response arrives, and both callbacks enable it again
		// first, so a message cannot be sent twice while a request is pending.
		btn_send.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("method", "answerQuestion");
		params.put("qId", qId);
		// In reply mode the asker is the one writing, so the message is attributed to quId and
		// qName rather than to the answerer.
		if(type.equals("reply")){
			params.put("userId", quId);
			params.put("userName", qName);
		}else{
			params.put("userId", uId);
			params.put("userName", uName);	
		}
		
		params.put("msg", et_msg.getText().toString().trim());
		if(mApplication != null){
			params.put("province", mApplication.provinceStr);
			params.put("city", mApplication.cityStr);
			params.put("district", mApplication.districtStr);
			params.put("address", mApplication.addressStr);
			params.put("lat", mApplication.lat);
			params.put("lng", mApplication.lng);
		}
		
		// Only an existing thread sends aId and a type flag, "0" for reply and "1" for append. A
		// first answer in "answer" mode omits both.
		if(!isFirst()){
			if(type.equals("reply")){
				params.put("type", "0");
			}
			if(type.equals("append")){
				params.put("type", "1");
			}
			
			params.put("aId", aId);
		}
		HttpUtil.post("http://www.qa-service.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {				
			@Override
			public void onSuccess(String content) {
				btn_send.setEnabled(true);
				LogUtil.info("AskNavActivity commit return=>content:"+content);
				if(StringUtil.isNotEmptyString(content)){
					ResultJson result = new Gson().fromJson(content, new TypeToken<ResultJson>() {}.getType());					
					if(result != null){						
						String code = result.getCode();
						// The msg field of the result holds the AnswerEntity JSON.
						AnswerEntity newAnswer = new Gson().fromJson(result.getMsg(), new TypeToken<AnswerEntity>() {}.getType());						
						// A first answer comes back with code "answer" and the new AnswerEntity.
						// The activity then switches to append mode on that thread, so later sends
						// carry aId and type "1".
						if(newAnswer!=null && StringUtil.isNotEmptyString(code) && code.equals("answer")){
							type = "append";
							answer = newAnswer;
							aId = newAnswer.getId();
						}
						// The push goes to the other party: in reply mode to the answerer's mobile
						// under the asker's name, otherwise to the asker's mobile under the
						// answerer's name.
						if(type.equals("reply")){
							sendPushMessage(aMobile,qName,"reply",question,answer);
						}else{
							sendPushMessage(qMobile,uName,"append",question,answer);
						}
						
						// The local bubble is added only in append or reply mode; type has already
						// changed to "append" if the server confirmed a first answer.
						if(type.equals("append")){
							updateUI(true);
						}
						if(type.equals("reply")){
							updateUI(false);
						}
					}else{
						showCustomToast( getResources().getString(R.string.tip_error_ask) );
						btn_send.setEnabled(true);
					}
				}
						
			}
			@Override
			public void onFailure(Throwable error) {
				btn_send.setEnabled(true);
				Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.tip_error_server), Toast.LENGTH_SHORT).show();
			}
		});
	
	}
	private void sendPushMessage(String mobile,String userName,String type,QuestionEntity pQuestion,AnswerEntity pAnswer){
		// 推送消息
		String title;
		// The type parameter shadows the field, and only the parameter chooses the title wording.
		if(type.equals("reply")){
			title = userName + "回复您的回答";
		}else{
			title = userName + "回答您的问题";
		}
		
		QAPushMsg qaMsg = new QAPushMsg();
		qaMsg.setQuestion(pQuestion);
		qaMsg.setAnswer(pAnswer);
		qaMsg.setTypes("qa");
		qaMsg.setQaType(type);
		
		PushMessage pmsg = new PushMessage();
		pmsg.setTitle(title);
		// The question and answer are serialized to JSON as the notification description.
		pmsg.setDescription(new Gson().toJson(qaMsg));
		
		RequestParams params = new RequestParams();
		params.put("method", "sendSingleNotify");
		params.put("title", pmsg.getTitle());
		params.put("description", pmsg.getDescription());

		params.put("mobile", mobile);
		
		// The delivery result is only logged, and a failure produces no message.
		HttpUtil.post(Constants.PUSH_WEB, params, new AsyncHttpResponseHandler() {				
			@Override
			public void onSuccess(String content) {
				LogUtil.info("AskNavActivity commit return=>content:"+content);
			}
			@Override
			public void onFailure(Throwable error) {
			}
		});
	}
	/**发送成功后更新界面
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateUI(Boolean isAnswer){
			
		ChatMessage chatQ = new ChatMessage();
		// The text must be read here, before et_msg.setText("") at the end empties the input.
		chatQ.setContent(et_msg.getText().toString());
		chatQ.setType(isAnswer);
		SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
		chatQ.setTime(df.format(new Date()));
		// When isAnswer is true, the bubble is attributed to the answer's author, so answer must
		// already be set, either from the intent or from the server's first-answer response.
		if(isAnswer){
			chatQ.setUserAvator(rAvator);
			chatQ.setUserId(answer.getAnswerId());
			chatQ.setUserName(answer.getAnswer());
		}else{
			chatQ.setUserAvator(lAvator);
			chatQ.setUserId(quId);
			chatQ.setUserName(qName);
		}
		
		list.add(chatQ);
		chatListView.setSelection(list.size());
		chatListAdapter.notifyDataSetChanged();
		et_msg.setText("");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker's result (request 100, result 200) fills the input. med is kept so that
		// a later save sends that prescription's id.
		if (requestCode == 100 && resultCode == 200) {
			med = (MedEntity) data.getExtras().getSerializable("result");
			if(med!=null){
				et_msg.setText(med.getContent());
			}
		}
	}
	private void saveMed(){
		if(validateMed()){
			submit();
		}
	}
	
	/**
	 * 验证
	 */
	private boolean validateMed() {
		boolean result = true;
		if (StringUtil.isNull(et_msg)) {
			showCustomToast( "请输入处方信息" );
			et_msg.requestFocus();
			result =false;
		} 
		return result;
	}
	/**
	  * 保存处方
	  */
	private void submit(){
		RequestParams params = new RequestParams();
		params.put("method", "addMeds");
		params.put("userId", SPUtils.getInfoSP(getApplicationContext(),"key_user_id"));
		params.put("content",et_msg.getText().toString());
		// The id is included only when a prescription was picked earlier; otherwise the request
		// carries the user id and content alone.
		if(med!=null){
			params.put("id", med.getId());
		}
		HttpUtil.post("http://www.qa-service.example/orange/qa/app.do", params, new AsyncHttpResponseHandler() {				
			@Override
			public void onSuccess(String content) {
				if(StringUtil.isNotEmptyString(content)){
					// Boolean.valueOf is true only for the text "true" in any case; any other body
					// counts as a failure.
					Boolean b = Boolean.valueOf(content);
					if(b){
						showCustomToast( "保存处方成功" );
					}else{		
						showCustomToast( "保存处方失败" );
						et_msg.requestFocus();
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
				showCustomToast( "保存处方失败" );
				et_msg.requestFocus();
			}
		});
	}

}
