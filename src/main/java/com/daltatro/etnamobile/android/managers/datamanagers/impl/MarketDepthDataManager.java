/*
 * Keeps a market depth book as separate bid and ask lists, built from add, replace and recovery
 * commands, together with a buffer of trade quotes. processEvent is the only writer. Readers take
 * the live side lists through getDataFor and drain the trade buffer through getTradesDataPatch.
 * The quote built from the latest trade is attached to each depth row as it arrives.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.MarketDepthUpdateEntity;
import com.daltatro.etnamobile.android.entities.Quote;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.managers.datamanagers.MarketDepthData;

import java.util.ArrayList;
import java.util.List;

public class MarketDepthDataManager implements MarketDepthData {

	private List<MarketDepthUpdateEntity> bidArray = new ArrayList<>();
	private List<MarketDepthUpdateEntity> askArray = new ArrayList<>();
	/**
	 * Trades received since the last getTradesDataPatch call, newest first.
	 */
	private List<Quote> lastBufferArray = new ArrayList<>();
	private Quote quoteCached;
	private Quote quote;

	public void initResources(Context context) {

	}

	public void clearData() {
		bidArray.clear();
		askArray.clear();
		lastBufferArray.clear();
		quoteCached = null;
		quote = null;
	}

	public void processEvent(Response response) {
		switch (response.getResponseType()) {
			case MARKET_DEPTH_UPDATE:
				MarketDepthUpdateEntity depthUpdate = (MarketDepthUpdateEntity) response.getResult();
				// Each row is tagged with the quote from the latest trade, which is null before
				// any trade has arrived.
				depthUpdate.setQuote(quote);

				List<MarketDepthUpdateEntity> list = getArrayFor(depthUpdate.getSide());
				// Commands other than Add, BeginRecovery and Replace are ignored.
				switch (depthUpdate.getCommand()) {
					case Add:
						processAdd(list, depthUpdate);
						break;
					case BeginRecovery:
						processRecovery(depthUpdate);
						break;
					case Replace:
						processReplace(list, depthUpdate);
						break;
				}
				break;
			case MARKET_DEPTH_TRADE:
				Quote curr = (Quote) response.getResult();

				// The published quote is the previous raw trade, updated in place with the new
				// one, while the new raw trade is kept for the next round. Example: first trade A
				// buffers a copy of A; second trade B updates A itself with B, buffers A and
				// caches B.
				quote = quoteCached;
				quoteCached = curr;

				if (quote == null) {
					quote = new Quote(quoteCached);
				} else {
					quote.updateQuote(quoteCached);
				}

				lastBufferArray.add(0, quote);
				break;
		}
	}

	/**
	 * Starting a recovery wipes both sides, the trade buffer and both quotes, so the book is
	 * rebuilt from the Add rows that follow.
	 */
	private void processRecovery(MarketDepthUpdateEntity data) {
		clearData();
	}

	private void processAdd(List<MarketDepthUpdateEntity> list, MarketDepthUpdateEntity data) {
		list.add(data);
	}

	private void processReplace(List<MarketDepthUpdateEntity> list, MarketDepthUpdateEntity data) {
		// Matching uses MarketDepthUpdateEntity.equals; a row with no equal entry is appended
		// instead.
		int index = list.indexOf(data);
		if (index > -1) {
			list.set(index, data);
		} else {
			processAdd(list, data);
		}
	}

	private List<MarketDepthUpdateEntity> getArrayFor(MarketDepthUpdateEntity.SideType sideType) {
		// Any side other than Bid, including null, maps to the ask list.
		return (MarketDepthUpdateEntity.SideType.Bid.equals(sideType)) ? bidArray : askArray;
	}

	@Override
	public List<Quote> getTradesDataPatch() {
		// Copies and then empties the buffer, so each trade is handed out once, newest first.
		List<Quote> patchTradesArray = new ArrayList<>(lastBufferArray.size());
		patchTradesArray.addAll(lastBufferArray);
		lastBufferArray.clear();
		return patchTradesArray;
	}

	@Override
	public List<MarketDepthUpdateEntity> getDataFor(MarketDepthUpdateEntity.SideType sideType) {
		// Returns the live list, so later updates show through it.
		return getArrayFor(sideType);
	}
}
